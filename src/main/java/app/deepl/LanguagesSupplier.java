/*
 * Fetches the DeepL client's source languages for id 0 and its target languages for any other id,
 * returning null while the translator has no client.
 */
package app.deepl;

import com.deepl.api.Translator;

import kotlin.jvm.functions.Function0;

public final class LanguagesSupplier implements Function0<java.util.List<com.deepl.api.Language>> {
    public final int id;
    public final DeepLTranslator translator;

    public LanguagesSupplier(DeepLTranslator translator, int id) {
        this.id = id;
        this.translator = translator;
    }

    @Override
    public final java.util.List<com.deepl.api.Language> invoke() {
        try {
            switch (this.id) {
                case 0:
                    {
                        // The client is read on every call, so one assigned after this supplier
                        // was built is still used.
                        Translator client = translator.client;
                        return client != null ? client.getSourceLanguages() : null;
                    }
                default:
                    {
                        Translator client = translator.client;
                        return client != null ? client.getTargetLanguages() : null;
                    }
            }
        } catch (Throwable undeclared) {
            // Passes checked exceptions from the DeepL client through invoke, which declares none,
            // as the same exception object.
            throw rethrow(undeclared);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
