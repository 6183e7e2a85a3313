package librarymanager.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

    static String replace(String text) {
        return Utils.replaceTokenWithGetter(text, "this.valueForToken(#)");
    }

    @Test
    public void tokensBecomeGettersAndStringLiteralsStayValid() {
        // A token inside single quotes closes and reopens the literal, leaving '' at both ends.
        assertEquals("var a = '' + this.valueForToken(\"id\") + '';", replace("var a = '${id}';"));
        assertEquals("\"a\" + this.valueForToken(\"x\") + \"b\"", replace("\"a${x}b\""));
        // Tokens outside any literal become bare calls; 'b' between them is unchanged.
        assertEquals("f(this.valueForToken(\"a\"), 'b', this.valueForToken(\"c\"));", replace("f(${a}, 'b', ${c});"));
        // The escaped quote does not end the literal, so x still counts as inside it.
        assertEquals("'it\\'s ' + this.valueForToken(\"x\") + ''", replace("'it\\'s ${x}'"));
        // A single quote inside a double-quoted literal opens no new literal.
        assertEquals("\"it's \" + this.valueForToken(\"x\") + \"\"", replace("\"it's ${x}\""));
    }

    @Test
    public void htmlIsSplitIntoHtmlScriptUrlAndScriptChunksInOrder() {
        String[][] chunks = Utils.filterScriptsFromHTML(
                "<p>a</p><script src=\"//x/a.js\"></script><script type=\"text/javascript\">var a;</script><i>b</i>")
                .toArray(new String[0][]);
        // The inline script body gains a trailing "\n"; the src element is kept whole.
        assertArrayEquals(new String[][]{
            {"<p>a</p>", "html"},
            {"<script src=\"//x/a.js\"></script>", "script-url"},
            {"var a;\n", "script"},
            {"<i>b</i>", "html"}}, chunks);
    }
}
