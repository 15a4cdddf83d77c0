package app.deepl;

import i3.u_2;

import app.grammar.Language3;

public abstract class Languages {
    /**
     * Built once when the class loads, from every Language3 constant.
     */
    public static final s9.b_2 entries = u_2.q(Language3.values());
}
