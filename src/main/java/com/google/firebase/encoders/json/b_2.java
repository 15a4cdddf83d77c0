/*
 * Encodes either a Boolean or a String through the encoder context, with the choice fixed by the
 * int given to the constructor.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class b_2 implements ValueEncoder {
    // 0 encodes strings, any other value encodes booleans
    public final int a;

    public b_2(int variant) {
        this.a = variant;
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Any nonzero value takes the Boolean path. A value of the wrong type throws
        // ClassCastException at the cast.
        if (this.a != 0) {
            Boolean bool = (Boolean) obj;
            ValueEncoderContext valueEncoderContext = (ValueEncoderContext) obj2;
            a_2 builderDefault = JsonDataEncoderBuilder.e;
            valueEncoderContext.a(bool);
            return;
        }
        String str = (String) obj;
        ValueEncoderContext valueEncoderContext2 = (ValueEncoderContext) obj2;
        a_2 builderDefault2 = JsonDataEncoderBuilder.e;
        valueEncoderContext2.add(str);
    }
}
