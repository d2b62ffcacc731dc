package org.melrolin.android.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Html pages in one text file: a line "@@@ name" starts the page of that name. A page for a
 * language is named "language/name", e.g. "es/help.html".
 */
public class HtmlArchive
{
    private static Logger logger = Logger.getLogger("trainer");

    private final Map<String, StringBuilder> mPages = new HashMap<String, StringBuilder>();
    private final String mLanguage;

    public HtmlArchive(InputStream in, String language)
    {
        mLanguage = language;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder page = null;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("@@@ ")) {
                    page = new StringBuilder();
                    mPages.put(line.substring(4).trim(), page);
                } else if (page != null) {
                    page.append(line).append('\n');
                }
            }
            reader.close();
        } catch (IOException e) {
            logger.severe("cannot read html archive " + e);
        }
    }

    // the page in the archive's language, else the default page of that name
    public byte[] getHtmlData(String name)
    {
        StringBuilder page = mPages.get(mLanguage + "/" + name);
        if (page == null) {
            page = mPages.get(name);
        }
        String html = page == null ? "<html><body>Page not found: " + name + "</body></html>" : page.toString();
        return html.getBytes(StandardCharsets.UTF_8);
    }
}
