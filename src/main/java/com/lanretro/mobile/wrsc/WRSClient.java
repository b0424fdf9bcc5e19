/*
 * Queries a rating server over HTTPS for the reputation of one or more site URLs and turns its XML
 * reply into WRSClientResponse objects. Each public query method builds an address from the stored
 * host and passes it to sendRequest, then passes the returned body to parseResponses. A single URL
 * goes as a GET with the URL in the query string, and a list goes as a POST body. One shared
 * instance holds the host and trace-ID prefix: getInstance creates it on the first call, and
 * getSingleton only returns it, so getInstance must run first. Network, I/O and XML failures are
 * logged and come back as null or an empty result; only empty input and URL-encoding failure throw
 * WRSClientException.
 */
package com.lanretro.mobile.wrsc;

import android.util.Log;

import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.wrsc.WRSClientResponse.RatingType;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WRSClient {
    /**
     * Used both to open and to separate the entries in the POST body that the list version of
     * getRating builds.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Volatile because createInstance writes it under the class lock, while getInstance and
     * getSingleton read it without taking that lock.
     */
    private static volatile WRSClient instance = null;
    private String host = "localhost";
    /**
     * Set once from the constructor arguments and prepended to a fresh UUID for every request's
     * trace header.
     */
    private String traceIdPrefix = null;

    private WRSClient() {

    }

    private WRSClient(String hostname, String tracIdPrefix) {
        host = hostname;
        traceIdPrefix = tracIdPrefix;
    }

    /**
     * The null check is repeated under the lock, so two threads that both saw null in getInstance
     * still create only one client; the arguments of the losing call are ignored.
     */
    private static synchronized WRSClient createInstance(String hostname, String traceIdPrefix) {
        if (instance == null) {
            instance = new WRSClient(hostname, traceIdPrefix);
        }

        return instance;
    }

    /**
     * For example, the prefix "app-" yields "app-" followed by the 36-character UUID text, so
     * every request carries a different ID.
     */
    private String generateTraceId() {
        return traceIdPrefix + UUID.randomUUID().toString();
    }

    /**
     * A null body makes sendRequest issue a plain GET.
     */
    private String fetchUrl(String type_uri) throws MalformedURLException, SecurityException {
        return sendRequest(type_uri, null);
    }

    /**
     * Returns the response body with all line breaks removed, or null when the status is not 200,
     * an I/O or SecurityException occurs, or the body is blank. A malformed address raises
     * MalformedURLException, a subclass of IOException, so it is caught here and also ends as
     * null.
     */
    private String sendRequest(String type_uri, String requestData) throws MalformedURLException, SecurityException {
        StringBuffer sbSourceString = null;

        boolean hasRequestData = false;
        // A body of only whitespace, such as "  ", counts as no data, so the request is sent as a
        // GET with nothing written.
        if ((requestData != null) && (!requestData.trim().equals(""))) {
            hasRequestData = true;
        }
        try {
            URL url = new URL(type_uri);

            long tstart = System.currentTimeMillis();
            Log.d("WRSClient", "Start query to WRS for url [" + type_uri + "] at time (ms): " + tstart);

            HttpsURLConnection conn = Utils.getCertificateTransparencyAddedConnection(url);

            // setDoOutput has to be called before connect(), because the connection can no longer
            // be switched to send a body afterwards.
            if (hasRequestData) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
            } else {
                conn.setRequestMethod("GET");
            }

            // A new trace ID is generated for each request, so retries and batch calls can be told
            // apart in server logs.
            conn.setRequestProperty("X-NLOK-Trace-ID", generateTraceId());
            Log.d("WRSClient", "update user-agent to: " + conn.getRequestProperty("User-Agent"));

            // Connecting may take up to 550 ms and each read up to 3000 ms. A timeout throws an
            // IOException and the method returns null.
            conn.setConnectTimeout(550);
            conn.setReadTimeout(3000);
            conn.connect();

            // The body is written after connect() but before getResponseCode(), because reading
            // the status completes the request.
            if (hasRequestData) {
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(requestData);
                wr.flush();
                wr.close();
            }

            // Any status other than 200, including other 2xx codes, returns null straight away,
            // and the end time is not logged.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer buffer = new StringBuffer();

                String line = null;
                // readLine drops line terminators and nothing is re-added, so "<a>\n<b/>" is
                // stored as "<a><b/>".
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
                conn.disconnect();
                // Only keep the body once it has been read completely
                sbSourceString = buffer;
            } else {
                return null;
            }

            long tend = System.currentTimeMillis();
            Log.d("WRSClient", "End query to WRS for url [" + type_uri + "] at time (ms): " + tend +
                    ". It took about " + (tend - tstart) + " ms.");

        } catch (IOException e) {
            SentryLogcatAdapter.e("WRSClient", "Encountered IOException getRatingFromServer", e);
        } catch (SecurityException se) {
            SentryLogcatAdapter.e("WRSClient", "Error : " + se.getMessage());
        }

        String sourceString = null;
        // A whitespace-only body is reported as null, the same as a failed request, so callers
        // need only one check.
        if ((sbSourceString != null) && (!sbSourceString.toString().trim().equals(""))) {
            sourceString = sbSourceString.toString();
        }

        return sourceString;
    }

    /**
     * Returns one response per site element that has a non-blank id and rating, in document order.
     * Sites that lack either are skipped, and a parse failure yields whatever was collected before
     * it. The list is never null, but the input must not be null because it is trimmed first.
     */
    private List<WRSClientResponse> parseResponses(String searchedResult) {
        List<WRSClientResponse> rets = new ArrayList<WRSClientResponse>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Turns on namespace-aware parsing.
            dbf.setFeature("http://xml.org/sax/features/namespaces", true);
            DocumentBuilder db = dbf.newDocumentBuilder();


            // Trimming removes leading whitespace, which an XML parser rejects before an XML
            // declaration. getBytes uses the platform's default charset.
            InputStream stream = new ByteArrayInputStream(searchedResult.trim().getBytes());

            Document root = db.parse(stream);

            String rootName = "symantec";
            // getElementsByTagName searches the whole document, so this checks that the root-named
            // element occurs exactly once anywhere. With zero or two matches, the result is an
            // empty list.
            NodeList listRoots = root.getElementsByTagName(rootName);
            if ((listRoots == null) || (listRoots.getLength() != 1)) {
                SentryLogcatAdapter.e("WRSClient", "Incorrect or no root node found in XML.");
                return rets;
            }

            String siteNodeName = "site";
            // Site elements are collected at any depth below the root, not only as direct
            // children.
            NodeList listSites = root.getElementsByTagName(siteNodeName);
            if ((listSites == null) || (listSites.getLength() <= 0)) {
                SentryLogcatAdapter.e("WRSClient", "No site node or incorrect number of site nodes found in XML.");
                return rets;
            }

            for (int i = 0; i < listSites.getLength(); i++) {
                Node site = listSites.item(i);

                WRSClientResponse response = new WRSClientResponse();

                NamedNodeMap attribute = site.getAttributes();
                // A site with no attributes at all is skipped and never added to the result.
                if ((attribute == null) || (attribute.getLength() == 0)) {
                    SentryLogcatAdapter.e("WRSClient", "No site attributes found in the XML.");
                    continue;
                }

                String attrName = "id";
                Node siteID = attribute.getNamedItem(attrName);
                if (siteID == null) {
                    SentryLogcatAdapter.w("WRSClient", "No site id attribute found in the XML.");
                    continue;
                }
                // The id is trimmed, so id=" " counts as blank and the site is skipped.
                String id = siteID.getNodeValue().trim();
                if ((id == null) || (id.equals(""))) {
                    SentryLogcatAdapter.w("WRSClient", "No site id attribute found in the XML.");
                    continue;
                }
                response.setSiteId(id);

                // "sr" must be present even when "r" exists: sr="" r="g" falls back to "r" and
                // gives GOOD, while a site with only r="g" is skipped.
                attrName = "sr";
                Node siteRating = attribute.getNamedItem(attrName);
                String siteRatingValue = null;
                if (siteRating == null) {
                    SentryLogcatAdapter.w("WRSClient", "No site rating attribute found in the XML.");
                    continue;
                }
                siteRatingValue = siteRating.getNodeValue().trim();
                if ((siteRatingValue == null) || (siteRatingValue.equals(""))) {
                    attrName = "r";
                    siteRating = attribute.getNamedItem(attrName);
                    if (siteRating == null) {
                        SentryLogcatAdapter.w("WRSClient", "No site rating attribute found in the XML.");
                        continue;
                    }
                    siteRatingValue = siteRating.getNodeValue().trim();
                    if ((siteRatingValue == null) || (siteRatingValue.equals(""))) {
                        SentryLogcatAdapter.w("WRSClient", "No site rating attribute found in the XML.");
                        continue;
                    }
                }

                // Optional country code; when present, it is mapped through Utils.getCountry to a
                // display name.
                String locationName = "co";
                Node location = attribute.getNamedItem(locationName);
                if (location != null) {
                    String locationAbbr = location.getNodeValue().trim();
                    String locationVal = Utils.getCountry(locationAbbr).getName();
                    response.setLocation(locationVal);
                }

                // Only the codes b, w, g and r are mapped. Any other code leaves the constructor's
                // UNKNOWN in place, but the site is still added.
                if (siteRatingValue.equals("b")) {
                    response.setRatingType(RatingType.BAD);
                } else if (siteRatingValue.equals("w")) {
                    response.setRatingType(RatingType.WARNING);
                } else if (siteRatingValue.equals("g")) {
                    response.setRatingType(RatingType.GOOD);
                } else if (siteRatingValue.equals("r")) {
                    response.setRatingType(RatingType.BUYSAFE);
                }

                // Optional lifetime in seconds. cache="300" sets expiry to now plus 300000 ms,
                // while a missing or non-numeric value leaves expiry at 0, which isExpired treats
                // as already expired.
                attrName = "cache";
                Node cacheNode = attribute.getNamedItem(attrName);
                if (cacheNode == null) {
                    SentryLogcatAdapter.w("WRSClient", "No site cache attribute found in the XML.");
                } else {
                    String cacheStr = cacheNode.getNodeValue().trim();
                    if ((cacheStr == null) || (cacheStr.equals(""))) {
                        SentryLogcatAdapter.w("WRSClient", "No site cache attribute found in the XML.");
                    } else {
                        try {
                            response.setCacheExpire(Integer.parseInt(cacheStr));
                        } catch (NumberFormatException nfe) {
                            SentryLogcatAdapter.w("WRSClient", "Unable to parse cache integer value of " + cacheStr);
                        }
                    }
                }

                rets.add(response);
            }
        }
        catch (ParserConfigurationException e) {
            SentryLogcatAdapter.e("WRSClient", "ParserConfigurationException parsing XML " + e.getMessage());
            e.printStackTrace();
        } catch (SAXException sxe) {
            // The full response body is logged so the malformed XML can be inspected.
            SentryLogcatAdapter.e("WRSClient", "SAXException parsing XML " + sxe.getMessage() + "\n===\n" + searchedResult + "\n===");

            // A SAXException can wrap the exception that actually caused it; when one is present,
            // that wrapped exception's stack trace is printed.
            Exception x = sxe;
            if (sxe.getException() != null)
                x = sxe.getException();
            x.printStackTrace();

        } catch (IOException ioe) {
            SentryLogcatAdapter.e("WRSClient", "Failed to parse xml input stream: " + ioe.getMessage());
        }

        return rets;
    }

    /**
     * Reads the default host and trace prefix from ConfigurationManager. Being static
     * synchronized, it takes the same class lock as createInstance.
     */
    public static synchronized WRSClient getInstance() {
        return getInstance(ConfigurationManager.getInstance().getDefaultWrsURI(), ConfigurationManager.getInstance().getTraceIdPrefix());
    }

    /**
     * Never creates a client. It only returns the one that getInstance created and throws
     * NullPointerException until that has happened.
     */
    public static WRSClient getSingleton() throws NullPointerException {
        if (instance == null) {
            throw new NullPointerException("This method getSingleton() can only be called after calling getInstance(hostname)");
        }

        return instance;
    }

    /**
     * The arguments matter only when no client exists yet; after that, any host passed here is
     * ignored and the existing client is returned.
     */
    public static WRSClient getInstance(String hostname, String tracIdPrefix) {
        if (instance == null) {
            return createInstance(hostname, tracIdPrefix);
        } else {
            return instance;
        }
    }

    /**
     * Queries the "/details" path for one URL. It returns null when the server gives no body, and
     * a default UNKNOWN response when the body has no usable site.
     */
    public WRSClientResponse getDetails(String siteURL) throws WRSClientException {
        WRSClientResponse response = new WRSClientResponse();

        if ((siteURL == null) || (siteURL.trim().equals(""))) {
            throw new WRSClientException("The given url cannot be null or empty string.");
        }

        String address = null;
        try {
            siteURL = URLEncoder.encode(siteURL, "UTF-8");
            address = "https://" + host + "/details?url=" + siteURL;
            Log.d("WRSClient", "query url = " + address);

            String result = fetchUrl(address);
            if (result == null) {
                Log.d("WRSClient", "No result from server for query: " + address);
                // Unlike getRating, which returns a default response in this case, this method
                // returns null.
                return null;
            }
            List<WRSClientResponse> searchResults = parseResponses(result);
            if ((searchResults != null) && (searchResults.size() >= 1)) {
                // Only the first parsed site is used, even if the reply lists several.
                response = searchResults.get(0);
            }
        } catch (UnsupportedEncodingException e) {
            SentryLogcatAdapter.e("WRSClient", "Failed to encode URL");
            throw new WRSClientException(e.getMessage());
        } catch (MalformedURLException e) {
            SentryLogcatAdapter.e("WRSClient", "Malformed URL for querying WRS Server: " + address);
        }

        Log.d("WRSClient", "WRS RATING IS " + response.getRatingType().name().toString());
        return response;
    }

    /**
     * Queries the "/rating" path for one URL. On no body or no usable site, it returns a response
     * with rating UNKNOWN, a null site id and expiry 0.
     */
    public WRSClientResponse getRating(String siteURL) throws WRSClientException, SecurityException {
        WRSClientResponse response = new WRSClientResponse();

        if ((siteURL == null) || (siteURL.trim().equals(""))) {
            throw new WRSClientException("The given url cannot be null or empty string.");
        }

        String address = null;
        try {
            siteURL = URLEncoder.encode(siteURL, "UTF-8");
            address = "https://" + host + "/rating?url=" + siteURL;
            Log.d("WRSClient", "query url = " + address);

            String result = fetchUrl(address);
            if (result == null) {
                Log.d("WRSClient", "No result from server for query: " + address);
                // Because the expiry is 0, this default response counts as expired, and WRSManager
                // does not cache it.
                return response;
            }
            List<WRSClientResponse> searchResults = parseResponses(result);
            if ((searchResults != null) && (searchResults.size() >= 1)) {
                response = searchResults.get(0);
            }
        } catch (UnsupportedEncodingException e) {
            SentryLogcatAdapter.e("WRSClient", "Failed to encode URL: " + siteURL);
            throw new WRSClientException(e.getMessage());
        } catch (MalformedURLException e) {
            SentryLogcatAdapter.e("WRSClient", "Malformed URL for querying WRS Server: " + address);
        }

        Log.d("WRSClient", "WRS RATING IS " + response.getRatingType().name().toString());
        return response;
    }

    /**
     * Expects a URL that is already percent-encoded; it is appended to the query string unchanged,
     * so there is no encoding step that could fail.
     */
    public WRSClientResponse getRatingFromEncodedURL(String siteURL) throws WRSClientException {
        WRSClientResponse response = new WRSClientResponse();

        if ((siteURL == null) || (siteURL.trim().equals(""))) {
            throw new WRSClientException("The given url cannot be null or empty string.");
        }

        String address = null;
        try {
            address = "https://" + host + "/rating?url=" + siteURL;
            Log.d("WRSClient", "query url = " + address);

            String result = fetchUrl(address);
            if (result == null) {
                Log.d("WRSClient", "No result from server for query: " + address);
                return response;
            }
            List<WRSClientResponse> searchResults = parseResponses(result);
            if ((searchResults != null) && (searchResults.size() >= 1)) {
                response = searchResults.get(0);
            }
        } catch (MalformedURLException e) {
            SentryLogcatAdapter.e("WRSClient", "Malformed URL for querying WRS Server: " + address);
        }

        Log.d("WRSClient", "WRS RATING IS " + response.getRatingType().name().toString());
        return response;
    }

    /**
     * Sends one POST to "/rating?" for many URLs. The body starts with a line separator and ends
     * each non-blank URL with one. With "\n", the list ["a.com", "", "b.com"] becomes
     * "\na.com\nb.com\n". URLs are not encoded.
     */
    public List<WRSClientResponse> getRating(List<String> siteURLs) throws WRSClientException {
        if ((siteURLs == null) || (siteURLs.size() <= 0)) {
            throw new WRSClientException("The given urls List cannot be null or empty.");
        }

        StringBuffer sb = null;
        for (String siteURL : siteURLs) {
            if ((siteURL == null) || (siteURL.trim().equals("")))
                continue;

            if (sb == null) {
                sb = new StringBuffer();
                sb.append(LINE_SEPARATOR);
            }
            sb.append(siteURL + LINE_SEPARATOR);
        }
        // sb stays null only when every entry was null or blank, which is rejected like an empty
        // list.
        if ((sb == null) || (sb.toString().trim().equals(""))) {
            throw new WRSClientException("The given urls List cannot be null or empty.");
        }

        String searchedResult = null;
        String address = "https://" + host + "/rating?";
        try {
            searchedResult = sendRequest(address, sb.toString());
        } catch (MalformedURLException e) {
            SentryLogcatAdapter.w("WRSClient", "Malformed URL for querying WRS Server: " + address);
        }

        if (searchedResult == null) {
            SentryLogcatAdapter.w("WRSClient", "No result from server for query: " + address);
            // Returns null when there is no body. Otherwise the list can be shorter than the
            // input, because sites without an id or rating are dropped.
            return null;
        }

        List<WRSClientResponse> ret = parseResponses(searchedResult);
        Log.d("WRSClient", "Received WRS ratings for [" + ret.size() + "] total sites");

        return ret;
    }
}
