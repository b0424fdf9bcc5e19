/*
 * Turns the XML body of a suggestion endpoint's toolbar-format response into an array of
 * suggestion strings, and gives the base class its primary (http) and fallback (https) query
 * prefixes. The base class appends the encoded keyword to a prefix, fetches it, and passes the
 * response text to parseResponse.
 */
package com.lanretro.mobile.safebrowser.search;

import android.content.Context;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GoogleSearchEngine extends SearchEngine
{
    public GoogleSearchEngine(Context context) {
        // Both prefixes end in "q=" so the URL-encoded keyword can be appended directly.
        super("http://www.google.com/complete/search?output=toolbar&q=","https://www.google.com/complete/search?output=toolbar&q=", context);
    }

    @Override
    protected String[] parseResponse(String rawResp) {
        // Stays null if parsing throws, which the base class treats as a failed fetch and may
        // retry with the fallback prefix.
        String[] suggestions = null;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // External entities resolve to empty input instead of being fetched
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            CharArrayReader rawRespReader = new CharArrayReader(rawResp.toCharArray());
            InputSource inStream = new InputSource(rawRespReader);
            inStream.setEncoding("UTF-8");
            Document doc = builder.parse(inStream);
            NodeList nodes = doc.getElementsByTagName("suggestion");
            // One slot per suggestion element in document order; a response with none gives an
            // empty array, not null.
            suggestions = new String[nodes.getLength()];
            for (int i = 0; i < nodes.getLength(); i++) {
                // Reads each element's data attribute, so <suggestion data="cats"/> yields "cats".
                suggestions[i] = nodes.item(i).getAttributes().getNamedItem("data").getNodeValue();
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return suggestions;
    }
}
