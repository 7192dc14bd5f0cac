/*
 * Turns XML responses read from an InputStream into results written onto a NetComResponse that the
 * caller supplies. Each public method parses the whole stream into a DOM tree with a fresh
 * DocumentBuilder that uses the shared NO_EXTERNAL_ENTITIES resolver, then sets mResponse to
 * SUCCESS or FAILURE and, for data calls, sets mResponseObject. The methods come in four shapes.
 * ResponseCode checks only set the status. List readers collect every element with one tag name
 * into a Vector. Single readers take only the first such element. Login and version readers pull
 * one text value out of a wrapper element. Every method sets FAILURE first and does all its work
 * inside one try block, so exceptions raised while parsing are logged and reported as FAILURE
 * rather than thrown. Apart from the shared resolver, no state survives between calls, so the
 * methods can be called in any order, and each returns the same response object it was given.
 */
package se.ralrevo.delivered.objects;

import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * ---------------------------------------------------------------------------------------------------------------------
 * Parses incoming XML documents and creates objects of it.
 * ---------------------------------------------------------------------------------------------------------------------
 */
public class NetComParser {
    // Resolves every external entity to empty content, so a response can't pull in local files or remote URLs.
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        // The parser calls this for every external entity or external DTD reference it meets. Both
        // publicId and systemId are ignored, so every reference gets the same result whatever it
        // names.
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // A new InputSource and reader are built on each call because the parser uses up a
            // reader as it reads it. A shared instance would hand later lookups, or other threads,
            // a reader that is already drained or half read.
            return new InputSource(new StringReader(""));
        }
    };

    // ----- Methods -------------------------------------------------------------------------------
    /**
     * Parses an XML document containing a ResponseCode, which is successful when it is 0.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseAddToMyList(NetComResponse response, InputStream is) {
        // FAILURE is set before anything else, so any path that finds no usable ResponseCode ends
        // as a failure without needing another assignment. This line runs outside the try block,
        // so a null response throws a NullPointerException straight to the caller instead of being
        // logged.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            // A new factory and builder are made on each call, so no parser state carries over
            // from one response to the next. The default factory is not namespace aware, so tags
            // are matched by their names exactly as written.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The resolver has to be in place before parse runs, because the builder consults it
            // while it reads the DOCTYPE and any entity references.
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            // The whole stream is read into memory as a DOM tree. Malformed XML, an IO error or a
            // null stream throws at this point, and the catch block turns it into FAILURE.
            Document doc = db.parse(is);
            // getElementsByTagName searches the entire document in document order. A ResponseCode
            // nested at any depth therefore counts, and only the first one found is examined
            // below.
            NodeList successNodes = doc.getElementsByTagName("ResponseCode");

            // Parse the ResponseCode node; 0 means success.
            if (successNodes.getLength() > 0) {
                // The element must have exactly one child node. An empty element such as
                // <ResponseCode/> has none and keeps FAILURE. Text that is split by an XML comment
                // has three child nodes and also keeps FAILURE.
                if (successNodes.item(0).getChildNodes().getLength() == 1) {
                    // The text must equal "0" exactly, with no whitespace and no leading zeros.
                    // "0" gives SUCCESS, while " 0", "00" or "1" give FAILURE. If the single child
                    // is an element rather than text, its node value is null, so the equals call
                    // throws and the catch block sets FAILURE.
                    if (successNodes.item(0).getChildNodes().item(0).getNodeValue().equals("0")) {
                        response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                    } else {
                        response.mResponse = NetComResponse.NetComEnum.FAILURE;
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is logged at verbose level under the tag Debug using its toString, so
            // the log shows both the exception class and its message.
            Log.v("Debug", "Parser exception: " + ex.toString());
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        // The object passed in is the one returned. For this call only mResponse changes, and
        // mResponseObject keeps whatever the caller had stored in it.
        return response;
    }

    /**
     * Parses an XML document containing a ResponseCode, which is successful when it is 0.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseChangeEmailPassword(NetComResponse response, InputStream is) {
        // ResponseCode handling here matches parseAddToMyList. The status starts at FAILURE, so
        // only an exact "0" code can switch it to SUCCESS.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            // The parser is built inside the try block, so a ParserConfigurationException from the
            // platform is also reported as FAILURE instead of escaping.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            // For a body such as <Result><ResponseCode>0</ResponseCode></Result>, the tree holds
            // one ResponseCode element whose only child is the text node "0".
            Document doc = db.parse(is);
            NodeList successNodes = doc.getElementsByTagName("ResponseCode");

            // Parse the ResponseCode node; 0 means success.
            if (successNodes.getLength() > 0) {
                // A second ResponseCode element later in the document is never consulted. Only
                // item(0) is checked, so the first code found decides the result.
                if (successNodes.item(0).getChildNodes().getLength() == 1) {
                    // The comparison uses the raw node value, which is case and whitespace
                    // sensitive. A code of "-1" or "2" yields FAILURE, exactly as a missing
                    // element does.
                    if (successNodes.item(0).getChildNodes().item(0).getNodeValue().equals("0")) {
                        response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                    } else {
                        response.mResponse = NetComResponse.NetComEnum.FAILURE;
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is caught here, including runtime ones such as a NullPointerException
            // caused by an unexpected child node. The caller only ever sees the status.
            Log.v("Debug", "Parser exception: " + ex.toString());
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        // The same response instance is returned, with mResponseObject untouched by this method.
        return response;
    }

    /**
     * Parses an XML document containing a ResponseCode, which is successful when it is 0.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseEmailMyList(NetComResponse response, InputStream is) {
        // The status starts as FAILURE. If a ResponseCode is present but does not hold exactly one
        // child, the nested ifs are skipped and this value is what the caller gets.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            // If the body is not well-formed XML, for example an HTML error page, parse throws a
            // SAXException and the method returns FAILURE.
            Document doc = db.parse(is);
            // Only the element name is used for the lookup. Attributes on ResponseCode are not
            // read anywhere in this method.
            NodeList successNodes = doc.getElementsByTagName("ResponseCode");

            // Parse the ResponseCode node; 0 means success.
            if (successNodes.getLength() > 0) {
                if (successNodes.item(0).getChildNodes().getLength() == 1) {
                    // For <ResponseCode>0</ResponseCode> the first child's value is "0" and the
                    // status becomes SUCCESS. For <ResponseCode>3</ResponseCode> the value is "3"
                    // and the status is FAILURE.
                    if (successNodes.item(0).getChildNodes().item(0).getNodeValue().equals("0")) {
                        response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                    } else {
                        response.mResponse = NetComResponse.NetComEnum.FAILURE;
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is logged and then FAILURE is written again. This overrides nothing,
            // because SUCCESS is only set after every step that can throw has completed.
            Log.v("Debug", "Parser exception: " + ex.toString());
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        // The caller's own object comes back, with only its status changed.
        return response;
    }

    /**
     * Parses an XML document containing a ResponseCode, which is successful when it is 0.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseEmailProduct(NetComResponse response, InputStream is) {
        // FAILURE is the default. It is replaced only when the first ResponseCode holds a single
        // text child equal to "0".
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            // The stream is parsed in full before any lookup is made. A truncated response that is
            // cut off mid-tag throws here and never reaches the checks.
            Document doc = db.parse(is);
            // An element named responseCode or RESPONSECODE would not match, because DOM tag-name
            // lookup is case sensitive.
            NodeList successNodes = doc.getElementsByTagName("ResponseCode");

            // Parse the ResponseCode node; 0 means success.
            if (successNodes.getLength() > 0) {
                // An element with a single child passes this test. An element with mixed content,
                // such as text around a nested tag, has several children and keeps FAILURE.
                if (successNodes.item(0).getChildNodes().getLength() == 1) {
                    // When the only child is text, its node value is that text. The outcome is
                    // SUCCESS only when that text is the single character 0.
                    if (successNodes.item(0).getChildNodes().item(0).getNodeValue().equals("0")) {
                        response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                    } else {
                        response.mResponse = NetComResponse.NetComEnum.FAILURE;
                    }
                }
            }
        } catch (Exception ex) {
            // Failures from building the parser, reading the stream and inspecting nodes all end
            // here with the same log line and status.
            Log.v("Debug", "Parser exception: " + ex.toString());
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        // The status-only result is returned on the same object the caller supplied.
        return response;
    }

    /**
     * Parses an XML document containing a collection of BlogEntry objects.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetBlogEntries(NetComResponse response, InputStream is) {
        // FAILURE is the starting status. Unlike the ResponseCode methods, a list reader reaches
        // SUCCESS only after every matching element has been read without an exception.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            // Parsing happens before the result list is created, so an unreadable stream fails
            // before any objects are built.
            Document doc = db.parse(is);
            // Results are gathered in a local Vector and attached to the response only at the end.
            // A failure partway through therefore never exposes a half-filled list through
            // mResponseObject.
            Vector<BlogEntry> objects = new Vector<BlogEntry>();
            // Every BlogEntry element at any depth is collected, in document order. A document
            // with no such element produces an empty list.
            NodeList objectNodes = doc.getElementsByTagName("BlogEntry");

            // Parse all nodes into objects.
            if (objectNodes.getLength() > 0) {
                // Each element becomes one BlogEntry and is added even when none of its children
                // match. The result therefore has exactly as many entries as there are BlogEntry
                // elements in the document.
                for (int y = 0; y < objectNodes.getLength(); y++) {
                    // Only direct children are scanned. Whitespace between tags appears as text
                    // nodes named #text, which match no branch below and are skipped.
                    NodeList children = objectNodes.item(y).getChildNodes();
                    // A fresh object is created for each element, so any field whose tag is absent
                    // keeps the default that BlogEntry's constructor gives it.
                    BlogEntry object = new BlogEntry();

                    for (int i = 0; i < children.getLength(); i++) {
                        Node child = children.item(i);
                        // normalize merges adjacent text nodes and removes empty ones within this
                        // child. The value then sits in one text node and can pass the
                        // single-child test below.
                        child.normalize();

                        // Each branch needs an exact tag-name match, exactly one child node and
                        // non-empty text. An empty element such as <Id/> has no children and is
                        // skipped, leaving the field unchanged. If the same tag appears twice, the
                        // later one overwrites the earlier.
                        if (child.getNodeName().equals("Id") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // Integer.parseInt accepts only an optional sign followed by digits.
                            // "42" gives 42, but " 42", "4.2" or any value above 2147483647 throws
                            // NumberFormatException, which abandons the whole list and returns
                            // FAILURE.
                            object.mBlogEntryID = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("ImageURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // Text fields are copied as the raw node value without trimming, so
                            // any spaces or line breaks inside the tag are kept.
                            object.mBlogEntryImageURL = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Introduction") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mBlogEntryIntroduction = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Likes") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // Likes is parsed the same way as Id. A non-numeric count in any
                            // single entry therefore fails the entire response, not just that
                            // entry.
                            object.mBlogEntryLikes = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("Links") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mBlogEntryLinks = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Text") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // Text and Introduction must each arrive as one text node after
                            // normalize. Markup nested inside them, such as a child element, gives
                            // several children and leaves the field unset.
                            object.mBlogEntryText = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Title") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mBlogEntryTitle = child.getChildNodes().item(0).getNodeValue();
                        }
                    }

                    // The object is added after all its children have been read, so the list order
                    // follows the document order of the BlogEntry elements.
                    objects.add(object);
                }
            }

            // This line is reached only when every element parsed cleanly. SUCCESS paired with an
            // empty Vector is a normal result here, not an error.
            response.mResponse = NetComResponse.NetComEnum.SUCCESS;
            response.mResponseObject = objects;
        } catch (Exception ex) {
            // The exception is concatenated directly, which calls its toString just like the
            // explicit calls in the other methods. mResponseObject is left unchanged, because the
            // assignment above was never reached.
            Log.v("Debug", "Parser exception: " + ex);
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        // The response now holds either SUCCESS with a Vector of BlogEntry, or FAILURE with the
        // caller's earlier mResponseObject.
        return response;
    }

    /**
     * Parses an XML document containing a single BlogEntry object.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetBlogEntry(NetComResponse response, InputStream is) {
        // If no BlogEntry element exists, this FAILURE stands, because SUCCESS is only set inside
        // the branch below.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // Elements are matched by exact name anywhere in the document, so a BlogEntry wrapped
            // inside other elements is still found.
            NodeList blogEntry = doc.getElementsByTagName("BlogEntry");

            // Parse the first node into an object.
            if (blogEntry != null && blogEntry.getLength() > 0) {
                // Only the first BlogEntry in document order is read, and any later ones are
                // ignored.
                BlogEntry object = new BlogEntry();
                NodeList contentChildNodes = blogEntry.item(0).getChildNodes();
                // The field rules are the same as in parseGetBlogEntries. A bad Id or Likes value
                // throws, and the partly built object is discarded.
                for (int y = 0; y < contentChildNodes.getLength(); y++) {
                    Node child = contentChildNodes.item(y);
                    // Normalizing merges split text within this child, so a value that arrives in
                    // several adjacent text nodes still counts as one child.
                    child.normalize();

                    if (child.getNodeName().equals("Id") && child.getChildNodes().getLength() == 1 &&
                            !child.getChildNodes().item(0).getNodeValue().equals("")) {
                        // <Id>7</Id> sets mBlogEntryID to 7. <Id>seven</Id> throws, so
                        // mResponseObject is never set and the status stays FAILURE.
                        object.mBlogEntryID = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                    } else if (child.getNodeName().equals("ImageURL") && child.getChildNodes().getLength() == 1 &&
                            !child.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mBlogEntryImageURL = child.getChildNodes().item(0).getNodeValue();
                    } else if (child.getNodeName().equals("Introduction") && child.getChildNodes().getLength() == 1 &&
                            !child.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mBlogEntryIntroduction = child.getChildNodes().item(0).getNodeValue();
                    } else if (child.getNodeName().equals("Likes") && child.getChildNodes().getLength() == 1 &&
                            !child.getChildNodes().item(0).getNodeValue().equals("")) {
                        // A Likes value such as "12" becomes 12. A value with a sign, such as
                        // "-1", is also accepted by Integer.parseInt.
                        object.mBlogEntryLikes = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                    } else if (child.getNodeName().equals("Links") && child.getChildNodes().getLength() == 1 &&
                            !child.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mBlogEntryLinks = child.getChildNodes().item(0).getNodeValue();
                    } else if (child.getNodeName().equals("Text") && child.getChildNodes().getLength() == 1 &&
                            !child.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mBlogEntryText = child.getChildNodes().item(0).getNodeValue();
                    } else if (child.getNodeName().equals("Title") && child.getChildNodes().getLength() == 1 &&
                            !child.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mBlogEntryTitle = child.getChildNodes().item(0).getNodeValue();
                    }
                }

                // Set a successful response since the answer existed on the server.
                response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                // The object is attached only after the loop, so a partly filled entry is never
                // handed back when parsing throws midway.
                response.mResponseObject = object;
            }
        } catch (Exception ex) {
            // Any exception from parsing or number conversion ends here with FAILURE, and
            // mResponseObject is left as the caller set it.
            Log.v("Debug", "Parser exception: " + ex.toString());
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        // The caller's response object is returned. On success, mResponseObject holds a single
        // BlogEntry rather than a Vector.
        return response;
    }

    /**
     * Parses an XML document containing a collection of Company objects.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetCompanies(NetComResponse response, InputStream is) {
        // The status starts as FAILURE and turns to SUCCESS only after every Company element has
        // been converted.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // The Vector is filled locally and published only once the loop has finished.
            Vector<Company> objects = new Vector<Company>();
            // Tag names match exactly, so CompanyStore elements are not picked up by this Company
            // search, even though their name begins the same way.
            NodeList objectNodes = doc.getElementsByTagName("Company");

            // Parse all nodes into objects.
            if (objectNodes.getLength() > 0) {
                for (int y = 0; y < objectNodes.getLength(); y++) {
                    NodeList children = objectNodes.item(y).getChildNodes();
                    // A new Company is created for each element. Tags missing from an element
                    // leave the constructor's defaults in place.
                    Company object = new Company();

                    for (int i = 0; i < children.getLength(); i++) {
                        Node child = children.item(i);
                        // normalize is called on each child before its text is read, so split or
                        // empty text nodes do not defeat the single-child test.
                        child.normalize();

                        if (child.getNodeName().equals("Id") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // The company id must be plain digits with an optional sign. One bad
                            // id anywhere throws, which discards the whole list and returns
                            // FAILURE.
                            object.mCompanyId = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("ImageLargeURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // Both image URLs are stored exactly as received. They are not checked
                            // or resolved here, so even a relative or malformed URL passes
                            // through.
                            object.mCompanyImageLargeURL = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("ImageSmallURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyImageSmallURL = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Name") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyName = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("HasStores") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // Boolean.parseBoolean never throws. "true" in any letter case gives
                            // true, and anything else, such as "1" or "yes", gives false.
                            object.mGotCompanyStores = Boolean.parseBoolean(child.getChildNodes().item(0).getNodeValue());
                        }
                    }

                    // Every Company element produces one entry, even one with no recognised
                    // children.
                    objects.add(object);
                }
            }

            // An empty list with SUCCESS means the document parsed but held no Company elements.
            response.mResponse = NetComResponse.NetComEnum.SUCCESS;
            response.mResponseObject = objects;
        } catch (Exception ex) {
            Log.v("Debug", "Parser exception: " + ex);
            // The whole list is abandoned on any exception. Only the status records the failure,
            // and the cause goes to the log above.
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        return response;
    }

    /**
     * Parses an XML document containing a single Company object.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetCompany(NetComResponse response, InputStream is) {
        // The status remains FAILURE unless at least one Company element is present and all of its
        // fields convert cleanly.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // The lookup is exact, so an element named CompanyStore does not match here.
            NodeList company = doc.getElementsByTagName("Company");

            // Parse the first node into an object.
            if (company != null && company.getLength() > 0) {
                Company object = new Company();
                // Only the direct children of the first Company are read. Deeper descendants, such
                // as an element nested inside Name, are not visited.
                NodeList contentChildNodes = company.item(0).getChildNodes();
                for (int y = 0; y < contentChildNodes.getLength(); y++) {
                    Node contentChildNode = contentChildNodes.item(y);
                    // Merging adjacent text nodes here lets a name that arrives in several pieces
                    // satisfy the one-child rule.
                    contentChildNode.normalize();

                    if (contentChildNode.getNodeName().equals("Id") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        // For <Id>15</Id>, mCompanyId becomes 15. An Id with surrounding spaces
                        // throws NumberFormatException, and the method returns FAILURE with no
                        // object attached.
                        object.mCompanyId = Integer.parseInt(contentChildNode.getChildNodes().item(0).getNodeValue());
                    } else if (contentChildNode.getNodeName().equals("ImageLargeURL") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mCompanyImageLargeURL = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("ImageSmallURL") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mCompanyImageSmallURL = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Name") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mCompanyName = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("HasStores") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        // "TRUE" and "True" both give true, because parseBoolean ignores letter
                        // case. A missing HasStores leaves mGotCompanyStores at its default value.
                        object.mGotCompanyStores = Boolean.parseBoolean(contentChildNode.getChildNodes().item(0).getNodeValue());
                    }
                }

                // Set a successful response since the answer existed on the server.
                response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                // One Company object, not a Vector, is stored as the result for this call.
                response.mResponseObject = object;
            }
        } catch (Exception ex) {
            Log.v("Debug", "Parser exception: " + ex.toString());
            // Any exception from the parser or from Integer.parseInt is logged and reported only
            // as FAILURE.
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        return response;
    }

    /**
     * Parses an XML document containing a single CompanyStore object.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetCompanyStore(NetComResponse response, InputStream is) {
        // FAILURE remains the result when the document contains no CompanyStore element.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // The first CompanyStore found anywhere in the document is the one used, even when it
            // is nested inside another element.
            NodeList companyStore = doc.getElementsByTagName("CompanyStore");

            // Parse the first node into an object.
            if (companyStore != null && companyStore.getLength() > 0) {
                CompanyStore object = new CompanyStore();
                // Only direct children are scanned. Tags placed deeper inside the store element
                // are not read.
                NodeList contentChildNodes = companyStore.item(0).getChildNodes();
                for (int y = 0; y < contentChildNodes.getLength(); y++) {
                    Node contentChildNode = contentChildNodes.item(y);
                    contentChildNode.normalize();

                    // CompanyId and Id are separate tags read into separate fields. Because the
                    // name check is exact, the two never collide.
                    if (contentChildNode.getNodeName().equals("CompanyId") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        // The owning company's id is parsed as an int, so a non-numeric value
                        // fails the whole call.
                        object.mCompanyStoreCompanyID = Integer.parseInt(contentChildNode.getChildNodes().item(0).getNodeValue());
                    } else if (contentChildNode.getNodeName().equals("Friday") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        // The opening times for each weekday are stored as the raw text of the
                        // element, without any parsing, so whatever format the server sends passes
                        // through unchanged.
                        object.mCompanyStoreFriday = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Id") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        // The store's own id follows the same integer rules as CompanyId. "208"
                        // gives 208, while "208a" throws and the call fails.
                        object.mCompanyStoreID = Integer.parseInt(contentChildNode.getChildNodes().item(0).getNodeValue());
                    } else if (contentChildNode.getNodeName().equals("Latitude") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        // Latitude and Longitude are kept as strings. A value such as 59.3293 is
                        // not converted, and a malformed coordinate does not make the parse fail.
                        object.mCompanyStoreLatitude = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Longitude") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mCompanyStoreLongitude = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Monday") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mCompanyStoreMonday = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Name") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mCompanyStoreName = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Saturday") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mCompanyStoreSaturday = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Sunday") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mCompanyStoreSunday = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Thursday") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mCompanyStoreThursday = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Tuesday") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mCompanyStoreTuesday = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Wednesday") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        // A weekday with an empty element, such as <Wednesday/>, has no children,
                        // so it is skipped and that field keeps its default.
                        object.mCompanyStoreWednesday = contentChildNode.getChildNodes().item(0).getNodeValue();
                    }
                }

                // Set a successful response since the answer existed on the server.
                response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                // The single CompanyStore object is attached only after all of its fields have
                // been read.
                response.mResponseObject = object;
            }
        } catch (Exception ex) {
            Log.v("Debug", "Parser exception: " + ex.toString());
            // Logging and FAILURE here cover parser errors, number-format errors and null node
            // values alike.
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        return response;
    }

    /**
     * Parses an XML document containing a collection of CompanyStore objects.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetCompanyStores(NetComResponse response, InputStream is) {
        // A CompanyStore list starts from FAILURE and reaches SUCCESS only when every element
        // converts.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // The Vector stays local until the end, so a mid-list exception leaves the caller's
            // mResponseObject untouched.
            Vector<CompanyStore> objects = new Vector<CompanyStore>();
            // Every CompanyStore element at any depth becomes one list entry, in document order.
            NodeList objectNodes = doc.getElementsByTagName("CompanyStore");

            // Parse all nodes into objects.
            if (objectNodes.getLength() > 0) {
                // For three CompanyStore elements the loop runs with y equal to 0, 1 and 2 and
                // produces three objects, whichever fields each one contains.
                for (int y = 0; y < objectNodes.getLength(); y++) {
                    NodeList children = objectNodes.item(y).getChildNodes();
                    CompanyStore object = new CompanyStore();

                    // Children include whitespace text nodes named #text, which match none of the
                    // tag names below and are skipped.
                    for (int i = 0; i < children.getLength(); i++) {
                        Node contentChildNode = children.item(i);
                        // normalize works only on this child's own subtree, so merging its text
                        // does not disturb the sibling list being iterated.
                        contentChildNode.normalize();

                        if (contentChildNode.getNodeName().equals("CompanyId") && contentChildNode.getChildNodes().getLength() == 1 &&
                                !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                            // A bad CompanyId in any one store fails the whole list, not just that
                            // store.
                            object.mCompanyStoreCompanyID = Integer.parseInt(contentChildNode.getChildNodes().item(0).getNodeValue());
                        } else if (contentChildNode.getNodeName().equals("Friday") && contentChildNode.getChildNodes().getLength() == 1 &&
                                !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyStoreFriday = contentChildNode.getChildNodes().item(0).getNodeValue();
                        } else if (contentChildNode.getNodeName().equals("Id") && contentChildNode.getChildNodes().getLength() == 1 &&
                                !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                            // The store id and the company id are both parsed with
                            // Integer.parseInt, so each must fit within the int range.
                            object.mCompanyStoreID = Integer.parseInt(contentChildNode.getChildNodes().item(0).getNodeValue());
                        } else if (contentChildNode.getNodeName().equals("Latitude") && contentChildNode.getChildNodes().getLength() == 1 &&
                                !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                            // The coordinate text is copied as is, so "59.3293" stays a string and
                            // is never range checked here.
                            object.mCompanyStoreLatitude = contentChildNode.getChildNodes().item(0).getNodeValue();
                        } else if (contentChildNode.getNodeName().equals("Longitude") && contentChildNode.getChildNodes().getLength() == 1 &&
                                !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyStoreLongitude = contentChildNode.getChildNodes().item(0).getNodeValue();
                        } else if (contentChildNode.getNodeName().equals("Monday") && contentChildNode.getChildNodes().getLength() == 1 &&
                                !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyStoreMonday = contentChildNode.getChildNodes().item(0).getNodeValue();
                        } else if (contentChildNode.getNodeName().equals("Name") && contentChildNode.getChildNodes().getLength() == 1 &&
                                !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyStoreName = contentChildNode.getChildNodes().item(0).getNodeValue();
                        } else if (contentChildNode.getNodeName().equals("Saturday") && contentChildNode.getChildNodes().getLength() == 1 &&
                                !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyStoreSaturday = contentChildNode.getChildNodes().item(0).getNodeValue();
                        } else if (contentChildNode.getNodeName().equals("Sunday") && contentChildNode.getChildNodes().getLength() == 1 &&
                                !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyStoreSunday = contentChildNode.getChildNodes().item(0).getNodeValue();
                        } else if (contentChildNode.getNodeName().equals("Thursday") && contentChildNode.getChildNodes().getLength() == 1 &&
                                !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyStoreThursday = contentChildNode.getChildNodes().item(0).getNodeValue();
                        } else if (contentChildNode.getNodeName().equals("Tuesday") && contentChildNode.getChildNodes().getLength() == 1 &&
                                !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyStoreTuesday = contentChildNode.getChildNodes().item(0).getNodeValue();
                        } else if (contentChildNode.getNodeName().equals("Wednesday") && contentChildNode.getChildNodes().getLength() == 1 &&
                                !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyStoreWednesday = contentChildNode.getChildNodes().item(0).getNodeValue();
                        }
                    }

                    // The store is added whether or not any of its fields were found.
                    objects.add(object);
                }
            }

            // Reached only when no element threw. The Vector may be empty.
            response.mResponse = NetComResponse.NetComEnum.SUCCESS;
            response.mResponseObject = objects;
        } catch (Exception ex) {
            // Any exception discards every store already built in this call.
            Log.v("Debug", "Parser exception: " + ex);
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        return response;
    }

    /**
     * Parses an XML document containing a FacebookText object.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetFacebookText(NetComResponse response, InputStream is) {
        // FAILURE is kept when no FacebookText element is present in the document.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // Only the first FacebookText element in document order is used.
            NodeList facebookText = doc.getElementsByTagName("FacebookText");

            // Parse the first node into an object.
            if (facebookText != null && facebookText.getLength() > 0) {
                FacebookText object = new FacebookText();
                // The direct children of that element are the only nodes read.
                NodeList contentChildNodes = facebookText.item(0).getChildNodes();
                for (int y = 0; y < contentChildNodes.getLength(); y++) {
                    Node contentChildNode = contentChildNodes.item(y);
                    // Each child is normalized before its text is taken, so adjacent text pieces
                    // count as one value.
                    contentChildNode.normalize();

                    // All four fields are strings, and none is converted, so a badly formatted
                    // value cannot make this method throw.
                    if (contentChildNode.getNodeName().equals("ByDelivered") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mByDelivered = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Commercial") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mCommercial = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("From") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mFrom = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Header") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        // A Header with nested markup has more than one child node and leaves
                        // mHeader unset, without failing the call.
                        object.mHeader = contentChildNode.getChildNodes().item(0).getNodeValue();
                    }
                }

                // Set a successful response since the answer existed on the server.
                response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                // A single FacebookText object is stored. Any field that was missing from the XML
                // keeps its default value.
                response.mResponseObject = object;
            }
        } catch (Exception ex) {
            // Exceptions here come from parsing or from a child whose only node has a null value.
            Log.v("Debug", "Parser exception: " + ex.toString());
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        return response;
    }

    /**
     * Parses an XML document containing a collection of Product objects.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetLatestProducts(NetComResponse response, InputStream is) {
        // The status starts as FAILURE and changes only once every Product element has been read.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // Products are collected locally and published to the response in one step at the end.
            Vector<Product> objects = new Vector<Product>();
            // Every Product element in the document is collected, in document order, including
            // ones nested deeper than the top level.
            NodeList objectNodes = doc.getElementsByTagName("Product");

            // Parse all nodes into objects.
            if (objectNodes.getLength() > 0) {
                for (int y = 0; y < objectNodes.getLength(); y++) {
                    NodeList children = objectNodes.item(y).getChildNodes();
                    // Each Product starts from its constructor defaults, and only the tags present
                    // overwrite them.
                    Product object = new Product();

                    for (int i = 0; i < children.getLength(); i++) {
                        Node child = children.item(i);
                        child.normalize();

                        // BuyURL is copied verbatim and is not validated as a URL.
                        if (child.getNodeName().equals("BuyURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mBuyUrl = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("CompanyId") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // CompanyId must be a plain integer. Any other text throws and fails
                            // the entire list.
                            object.mCompanyId = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("Id") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // A product whose Id text is "300" gets mId 300. An Id of "300.0"
                            // throws, because Integer.parseInt does not accept a decimal point.
                            object.mId = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("ImageLargeURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mImageLargeURL = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("ImageSmallURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mImageSmallURL = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Name") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mName = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Popularity") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // Popularity is parsed the same way as Id, so it must be an integer in
                            // the int range.
                            object.mPopularity = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("Price") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // Price is read as a double and then cast, which drops the fraction
                            // toward zero: "199.90" gives 199 and "-3.7" gives -3. Unlike
                            // Integer.parseInt, Double.parseDouble accepts surrounding whitespace.
                            // A value beyond the int range, such as "1e10", becomes 2147483647.
                            object.mPrice = (int) Double.parseDouble(child.getChildNodes().item(0).getNodeValue());
                        }
                    }

                    // The product is added even when the element had none of the recognised tags.
                    objects.add(object);
                }
            }

            // Reached only when no Product caused an exception. The result may be an empty Vector.
            response.mResponse = NetComResponse.NetComEnum.SUCCESS;
            response.mResponseObject = objects;
        } catch (Exception ex) {
            Log.v("Debug", "Parser exception: " + ex);
            // This second log line names the call that failed, because the first line looks the
            // same in every list reader.
            Log.v("Debug", "LatestProducts");
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        return response;
    }

    /**
     * Parses an XML document containing a collection of Product objects.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetMyList(NetComResponse response, InputStream is) {
        // FAILURE is the starting point. A fully parsed list, even an empty one, replaces it with
        // SUCCESS.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            Vector<Product> objects = new Vector<Product>();
            // Product elements are matched by exact name at any depth, in document order.
            NodeList objectNodes = doc.getElementsByTagName("Product");

            // Parse all nodes into objects.
            if (objectNodes.getLength() > 0) {
                for (int y = 0; y < objectNodes.getLength(); y++) {
                    NodeList children = objectNodes.item(y).getChildNodes();
                    // One Product is created for each element, so the list length equals the
                    // number of Product elements.
                    Product object = new Product();

                    for (int i = 0; i < children.getLength(); i++) {
                        Node child = children.item(i);
                        // normalize merges split text in this child, so the single-child check
                        // sees one text node.
                        child.normalize();

                        if (child.getNodeName().equals("BuyURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // The buy link is stored as received. It is not trimmed or checked
                            // here.
                            object.mBuyUrl = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("CompanyId") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyId = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("Id") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mId = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("ImageLargeURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mImageLargeURL = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("ImageSmallURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mImageSmallURL = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Name") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mName = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Popularity") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mPopularity = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("Price") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // The price is truncated, not rounded: "49.99" becomes 49, and "0.5"
                            // becomes 0.
                            object.mPrice = (int) Double.parseDouble(child.getChildNodes().item(0).getNodeValue());
                        }
                    }

                    // The product is appended whatever subset of its fields was present.
                    objects.add(object);
                }
            }

            // SUCCESS with an empty Vector means the document held no Product elements.
            response.mResponse = NetComResponse.NetComEnum.SUCCESS;
            response.mResponseObject = objects;
        } catch (Exception ex) {
            // Any exception throws away the partial list, and only the status reports the failure.
            Log.v("Debug", "Parser exception: " + ex);
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        return response;
    }

    /**
     * Parses an XML document containing a collection of Product objects.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetPopularProducts(NetComResponse response, InputStream is) {
        // The status begins at FAILURE and becomes SUCCESS only after every product has converted
        // without error.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            Vector<Product> objects = new Vector<Product>();
            // Exact tag matching means elements named Products or ProductType are not picked up
            // here.
            NodeList objectNodes = doc.getElementsByTagName("Product");

            // Parse all nodes into objects.
            if (objectNodes.getLength() > 0) {
                for (int y = 0; y < objectNodes.getLength(); y++) {
                    NodeList children = objectNodes.item(y).getChildNodes();
                    // Fields missing from an element keep the defaults that the Product
                    // constructor sets.
                    Product object = new Product();

                    for (int i = 0; i < children.getLength(); i++) {
                        Node child = children.item(i);
                        child.normalize();

                        if (child.getNodeName().equals("BuyURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mBuyUrl = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("CompanyId") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mCompanyId = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("Id") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // An id outside the int range, such as "3000000000", throws
                            // NumberFormatException and fails the whole list.
                            object.mId = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("ImageLargeURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mImageLargeURL = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("ImageSmallURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mImageSmallURL = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Name") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mName = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Popularity") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mPopularity = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("Price") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // The decimal price is cut down to an int by truncation: "12.99" gives
                            // 12.
                            object.mPrice = (int) Double.parseDouble(child.getChildNodes().item(0).getNodeValue());
                        }
                    }

                    // Every Product element contributes exactly one entry.
                    objects.add(object);
                }
            }

            // The list is assigned only here, after the loop, so it is never partly filled when
            // handed over.
            response.mResponse = NetComResponse.NetComEnum.SUCCESS;
            response.mResponseObject = objects;
        } catch (Exception ex) {
            Log.v("Debug", "Parser exception: " + ex);
            // The exception is logged, and the list built so far is dropped.
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        return response;
    }

    /**
     * Parses an XML document containing a single Product object.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetProduct(NetComResponse response, InputStream is) {
        // The status stays FAILURE unless a Product element exists and all of its numeric fields
        // parse.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // The first Product in document order is read, and any others are ignored.
            NodeList product = doc.getElementsByTagName("Product");

            // Parse the first node into an object.
            if (product != null && product.getLength() > 0) {
                Product object = new Product();
                // Only direct children of that first Product are inspected.
                NodeList contentChildNodes = product.item(0).getChildNodes();
                for (int y = 0; y < contentChildNodes.getLength(); y++) {
                    Node contentChildNode = contentChildNodes.item(y);
                    // Normalizing each child lets split text count as a single node for the tests
                    // below.
                    contentChildNode.normalize();

                    // Id is tested first here, unlike in the list readers. Because each branch
                    // matches a different exact name, the order of the tests does not change the
                    // result.
                    if (contentChildNode.getNodeName().equals("Id") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mId = Integer.parseInt(contentChildNode.getChildNodes().item(0).getNodeValue());
                    } else if (contentChildNode.getNodeName().equals("BuyURL") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mBuyUrl = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("CompanyId") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        // A non-integer CompanyId throws, so no Product is attached and the status
                        // stays FAILURE.
                        object.mCompanyId = Integer.parseInt(contentChildNode.getChildNodes().item(0).getNodeValue());
                    } else if (contentChildNode.getNodeName().equals("ImageLargeURL") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mImageLargeURL = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("ImageSmallURL") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mImageSmallURL = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Name") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        object.mName = contentChildNode.getChildNodes().item(0).getNodeValue();
                    } else if (contentChildNode.getNodeName().equals("Popularity") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        // Popularity must be an integer. For example, "85" gives 85.
                        object.mPopularity = Integer.parseInt(contentChildNode.getChildNodes().item(0).getNodeValue());
                    } else if (contentChildNode.getNodeName().equals("Price") && contentChildNode.getChildNodes().getLength() == 1 &&
                            !contentChildNode.getChildNodes().item(0).getNodeValue().equals("")) {
                        // The price goes through Double.parseDouble and then an int cast: "250.75"
                        // gives 250, and "NaN" gives 0.
                        object.mPrice = (int) Double.parseDouble(contentChildNode.getChildNodes().item(0).getNodeValue());
                    }
                }

                // Set a successful response since the answer existed on the server.
                response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                // A single Product, not a Vector, is stored for this call.
                response.mResponseObject = object;
            }
        } catch (Exception ex) {
            Log.v("Debug", "Parser exception: " + ex.toString());
            // Any parse or number-format exception lands here and is reported only through the
            // status.
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        return response;
    }

    /**
     * Parses an XML document containing a collection of Product objects.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetProducts(NetComResponse response, InputStream is) {
        // FAILURE is the default until every Product element has been converted.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            Vector<Product> objects = new Vector<Product>();
            // Every Product element anywhere in the document becomes part of the result.
            NodeList objectNodes = doc.getElementsByTagName("Product");

            // Parse all nodes into objects.
            if (objectNodes.getLength() > 0) {
                for (int y = 0; y < objectNodes.getLength(); y++) {
                    NodeList children = objectNodes.item(y).getChildNodes();
                    // A new object is used for each element, so values from one product never
                    // carry over into the next.
                    Product object = new Product();

                    for (int i = 0; i < children.getLength(); i++) {
                        Node child = children.item(i);
                        // Whitespace text nodes between tags are also normalized, but their name
                        // is #text, so they match no branch.
                        child.normalize();

                        if (child.getNodeName().equals("BuyURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mBuyUrl = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("CompanyId") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // A CompanyId of "4" gives 4. An empty <CompanyId/> is skipped and
                            // leaves the default in place.
                            object.mCompanyId = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("Id") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mId = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("ImageLargeURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mImageLargeURL = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("ImageSmallURL") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mImageSmallURL = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Name") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mName = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Popularity") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            object.mPopularity = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                        } else if (child.getNodeName().equals("Price") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // Truncation applies here too: a price of "9.99" is stored as 9.
                            object.mPrice = (int) Double.parseDouble(child.getChildNodes().item(0).getNodeValue());
                        }
                    }

                    // The product is added after all of its children have been processed.
                    objects.add(object);
                }
            }

            // The status changes to SUCCESS only after the whole loop has finished without
            // throwing.
            response.mResponse = NetComResponse.NetComEnum.SUCCESS;
            response.mResponseObject = objects;
        } catch (Exception ex) {
            Log.v("Debug", "Parser exception: " + ex);
            // The partial list is not attached when an exception occurs.
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        return response;
    }

    /**
     * Parses an XML document containing a collection of ProductType objects.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetProductTypes(NetComResponse response, InputStream is) {
        // The status starts as FAILURE. An empty but well-formed document still ends in SUCCESS
        // with an empty list.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            Vector<ProductType> objects = new Vector<ProductType>();
            // Every ProductType element becomes an entry, found by exact name at any depth.
            NodeList objectNodes = doc.getElementsByTagName("ProductType");

            // Parse all nodes into objects.
            if (objectNodes.getLength() > 0) {
                for (int y = 0; y < objectNodes.getLength(); y++) {
                    NodeList children = objectNodes.item(y).getChildNodes();
                    // One ProductType is created per element, so the list length always equals the
                    // element count.
                    ProductType object = new ProductType();

                    for (int i = 0; i < children.getLength(); i++) {
                        Node child = children.item(i);
                        child.normalize();

                        if (child.getNodeName().equals("Id") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // Id is stored as text rather than parsed, so a non-numeric id such as
                            // "A3" is kept and cannot make the list fail.
                            object.mProductTypeId = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Name") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // Name is copied raw, with any inner spaces preserved.
                            object.mProductTypeName = child.getChildNodes().item(0).getNodeValue();
                        }
                    }

                    // The entry is added even if neither Id nor Name was present.
                    objects.add(object);
                }
            }

            // Since no field here is converted to a number, the main ways this list can fail are a
            // parse error or a child whose single node has a null value.
            response.mResponse = NetComResponse.NetComEnum.SUCCESS;
            response.mResponseObject = objects;
        } catch (Exception ex) {
            Log.v("Debug", "Parser exception: " + ex);
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        return response;
    }

    /**
     * Parses an XML document containing a collection of TimePeriod objects.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetTimePeriods(NetComResponse response, InputStream is) {
        // The status stays FAILURE only when something throws. Otherwise the list, possibly empty,
        // is reported as SUCCESS.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            Vector<TimePeriod> objects = new Vector<TimePeriod>();
            // TimePeriod elements are collected in document order from any depth.
            NodeList objectNodes = doc.getElementsByTagName("TimePeriod");

            // Parse all nodes into objects.
            if (objectNodes.getLength() > 0) {
                for (int y = 0; y < objectNodes.getLength(); y++) {
                    NodeList children = objectNodes.item(y).getChildNodes();
                    // Each element gets its own TimePeriod, whose untouched fields keep their
                    // defaults.
                    TimePeriod object = new TimePeriod();

                    for (int i = 0; i < children.getLength(); i++) {
                        Node child = children.item(i);
                        child.normalize();

                        if (child.getNodeName().equals("Id") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // The period id is kept as a string. Its text is not parsed, so no
                            // format rules apply to it.
                            object.mTimePeriodId = child.getChildNodes().item(0).getNodeValue();
                        } else if (child.getNodeName().equals("Name") && child.getChildNodes().getLength() == 1 &&
                                !child.getChildNodes().item(0).getNodeValue().equals("")) {
                            // A Name with nested markup has more than one child node and leaves
                            // the field unset.
                            object.mTimePeriodName = child.getChildNodes().item(0).getNodeValue();
                        }
                    }

                    // Every TimePeriod element contributes exactly one entry to the list.
                    objects.add(object);
                }
            }

            // The Vector of TimePeriod objects is published only after the loop completes.
            response.mResponse = NetComResponse.NetComEnum.SUCCESS;
            response.mResponseObject = objects;
        } catch (Exception ex) {
            Log.v("Debug", "Parser exception: " + ex);
            // On failure the list is dropped, and the caller's previous mResponseObject stays in
            // place.
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        return response;
    }

    /**
     * Parses an XML document containing a ResponseCode, which is successful when it is 0.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseLikeBlogEntry(NetComResponse response, InputStream is) {
        // Starting from FAILURE means that a missing, empty or multi-part ResponseCode all read as
        // a failed like.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // Only the first ResponseCode in document order decides the outcome.
            NodeList successNodes = doc.getElementsByTagName("ResponseCode");

            // Parse the ResponseCode node; 0 means success.
            if (successNodes.getLength() > 0) {
                // A ResponseCode must hold exactly one child node. Without any normalize call
                // here, that child is the node exactly as the parser produced it.
                if (successNodes.item(0).getChildNodes().getLength() == 1) {
                    // "0" gives SUCCESS. Any other text, including "0 " with a trailing space,
                    // gives FAILURE.
                    if (successNodes.item(0).getChildNodes().item(0).getNodeValue().equals("0")) {
                        response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                    } else {
                        response.mResponse = NetComResponse.NetComEnum.FAILURE;
                    }
                }
            }
        } catch (Exception ex) {
            // All exceptions end here, and the caller learns only the status.
            Log.v("Debug", "Parser exception: " + ex.toString());
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        // mResponseObject is not changed by this method.
        return response;
    }

    /**
     * Parses an XML document containing a ResponseLogin with an AuthKey.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseLoginEmail(NetComResponse response, InputStream is) {
        // FAILURE remains unless a non-empty AuthKey is found directly under the first
        // ResponseLogin.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // Exact matching finds the first ResponseLogin at any depth.
            NodeList authKeyNodes = doc.getElementsByTagName("ResponseLogin");
            // item(0) is taken before the length check below. When no ResponseLogin exists, item
            // returns null, getChildNodes throws a NullPointerException, and the catch block
            // returns FAILURE, so the check that follows is only reached when at least one element
            // exists.
            NodeList children = authKeyNodes.item(0).getChildNodes();

            // Parse the ResponseLogin node to get the AuthKey.
            if (authKeyNodes.getLength() > 0) {
                // The children are scanned in document order until the first usable AuthKey is
                // found.
                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    child.normalize();

                    // An AuthKey element must have exactly one non-empty text child. An empty
                    // <AuthKey/> is passed over, and the search continues with the next child.
                    if (child.getNodeName().equals("AuthKey") && child.getChildNodes().getLength() == 1 &&
                            !child.getChildNodes().item(0).getNodeValue().equals("")) {
                        // The key is returned as raw text, untrimmed, so mResponseObject ends up
                        // holding a String.
                        String authKey = child.getChildNodes().item(0).getNodeValue();

                        // Set a successful response since the answer existed on the server.
                        response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                        response.mResponseObject = authKey;
                        // The break is what keeps SUCCESS in place. Without it, a later child such
                        // as the whitespace text after </AuthKey> would reach the else branch and
                        // reset the status to FAILURE.
                        break;
                    } else {
                        // Children before AuthKey, including whitespace text nodes, pass through
                        // here. Because the status is already FAILURE, this changes nothing until
                        // an AuthKey is found.
                        response.mResponse = NetComResponse.NetComEnum.FAILURE;
                    }
                }
            }
        } catch (Exception ex) {
            // Parse errors, and the missing-ResponseLogin case described above, both end here with
            // FAILURE.
            Log.v("Debug", "Parser exception: " + ex);
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        // On success the response carries the key string. On failure mResponseObject keeps its
        // previous value.
        return response;
    }

    /**
     * Parses an XML document containing a ResponseLogin with an AuthKey.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseLoginFacebook(NetComResponse response, InputStream is) {
        // The status begins as FAILURE and becomes SUCCESS only when an AuthKey value has been
        // read.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // The first ResponseLogin element in the document is the only one consulted.
            NodeList authKeyNodes = doc.getElementsByTagName("ResponseLogin");
            // This call runs before any length check, so a document without ResponseLogin throws a
            // NullPointerException here and is reported as FAILURE by the catch block.
            NodeList children = authKeyNodes.item(0).getChildNodes();

            // Parse the ResponseLogin node to get the AuthKey.
            if (authKeyNodes.getLength() > 0) {
                // If ResponseLogin has no children, the loop never runs and the status stays
                // FAILURE.
                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    child.normalize();

                    // An AuthKey whose content is a nested element has a null node value, so the
                    // equals call throws and the catch block returns FAILURE.
                    if (child.getNodeName().equals("AuthKey") && child.getChildNodes().getLength() == 1 &&
                            !child.getChildNodes().item(0).getNodeValue().equals("")) {
                        // The AuthKey text is taken exactly as sent, without trimming or decoding.
                        String authKey = child.getChildNodes().item(0).getNodeValue();

                        // Set a successful response since the answer existed on the server.
                        response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                        response.mResponseObject = authKey;
                        // Stopping here prevents any later sibling from sending control to the
                        // else branch, which would overwrite SUCCESS.
                        break;
                    } else {
                        // Runs for every child that is not a usable AuthKey. Before a match it
                        // only repeats the existing FAILURE.
                        response.mResponse = NetComResponse.NetComEnum.FAILURE;
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is logged, and the result is FAILURE with no key attached.
            Log.v("Debug", "Parser exception: " + ex);
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        // The same response object is returned, with a String result on success.
        return response;
    }

    /**
     * Parses an XML document containing a ResponseLogin with an AuthKey.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseLoginTwitter(NetComResponse response, InputStream is) {
        // FAILURE is the result unless a usable AuthKey child is found.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // ResponseLogin is looked up by exact name anywhere in the document.
            NodeList authKeyNodes = doc.getElementsByTagName("ResponseLogin");
            // When ResponseLogin is absent, item(0) is null and this line throws, which leads to
            // FAILURE through the catch block.
            NodeList children = authKeyNodes.item(0).getChildNodes();

            // Parse the ResponseLogin node to get the AuthKey.
            if (authKeyNodes.getLength() > 0) {
                // For <ResponseLogin><AuthKey>k</AuthKey></ResponseLogin> there is one child, so
                // the loop matches on its first pass and stores "k".
                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    child.normalize();

                    // If the document has whitespace between tags, the first child is a #text node
                    // and the AuthKey element comes second. The else branch handles the text node
                    // before the match is found.
                    if (child.getNodeName().equals("AuthKey") && child.getChildNodes().getLength() == 1 &&
                            !child.getChildNodes().item(0).getNodeValue().equals("")) {
                        String authKey = child.getChildNodes().item(0).getNodeValue();

                        // Set a successful response since the answer existed on the server.
                        response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                        response.mResponseObject = authKey;
                        // Leaving the loop at the first match keeps SUCCESS from being overwritten
                        // by the trailing children.
                        break;
                    } else {
                        // This only restates FAILURE for children that do not match, so it cannot
                        // undo a SUCCESS because of the break above.
                        response.mResponse = NetComResponse.NetComEnum.FAILURE;
                    }
                }
            }
        } catch (Exception ex) {
            // All errors, including the missing-element case, are logged and reported as FAILURE.
            Log.v("Debug", "Parser exception: " + ex);
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        // On success mResponseObject holds the key string, and the caller reads it from there.
        return response;
    }

    /**
     * Parses an XML document containing a ResponseCode, which is successful when it is 0.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseRemoveFromMyList(NetComResponse response, InputStream is) {
        // The removal counts as successful only when the first ResponseCode is exactly "0".
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // Only the first ResponseCode in document order is read. Any repeats are ignored.
            NodeList successNodes = doc.getElementsByTagName("ResponseCode");

            // Parse the ResponseCode node; 0 means success.
            if (successNodes.getLength() > 0) {
                // Exactly one child node is required. An empty element or mixed content leaves the
                // status at FAILURE.
                if (successNodes.item(0).getChildNodes().getLength() == 1) {
                    // "0" gives SUCCESS, while any other text, such as "1" or "0.0", gives
                    // FAILURE. A child element instead of text throws and is caught.
                    if (successNodes.item(0).getChildNodes().item(0).getNodeValue().equals("0")) {
                        response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                    } else {
                        response.mResponse = NetComResponse.NetComEnum.FAILURE;
                    }
                }
            }
        } catch (Exception ex) {
            // Errors are logged under the same Debug tag as every other method here.
            Log.v("Debug", "Parser exception: " + ex.toString());
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        // Only the status changes. mResponseObject is not set by this method.
        return response;
    }

    /**
     * Parses an XML document containing a ResponseVersion with a Version.
     *
     * @param response The incoming response object to append data to.
     * @param is       The input stream to read from.
     * @return The parsed data.
     */
    public NetComResponse parseGetVersion(NetComResponse response, InputStream is) {
        // FAILURE holds unless a non-empty Version child is found directly under the first
        // ResponseVersion.
        response.mResponse = NetComResponse.NetComEnum.FAILURE;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(is);
            // The first ResponseVersion element found anywhere in the document is used.
            NodeList versionNodes = doc.getElementsByTagName("ResponseVersion");
            // item(0) runs before the length check, so a document without ResponseVersion throws a
            // NullPointerException here and ends as FAILURE.
            NodeList children = versionNodes.item(0).getChildNodes();

            // Parse the ResponseVersion node to get the Version.
            if (versionNodes.getLength() > 0) {
                // The children are checked in order, and the loop stops at the first usable
                // Version.
                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    child.normalize();

                    // Version must have exactly one non-empty text child. An empty <Version/> is
                    // passed over.
                    if (child.getNodeName().equals("Version") && child.getChildNodes().getLength() == 1 &&
                            !child.getChildNodes().item(0).getNodeValue().equals("")) {
                        // The version is kept as raw text and is not parsed as a number, so a
                        // value such as "2.1.0" passes through unchanged.
                        String version = child.getChildNodes().item(0).getNodeValue();

                        // Set a successful response since the answer existed on the server.
                        response.mResponse = NetComResponse.NetComEnum.SUCCESS;
                        response.mResponseObject = version;
                        // The break stops later whitespace text or other siblings from reaching
                        // the else branch and replacing SUCCESS with FAILURE.
                        break;
                    } else {
                        // Any child that is not a usable Version leaves the status at FAILURE.
                        response.mResponse = NetComResponse.NetComEnum.FAILURE;
                    }
                }
            }
        } catch (Exception ex) {
            // Parse errors and the missing-element case both end here.
            Log.v("Debug", "Parser exception: " + ex.toString());
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }

        // On success mResponseObject holds the version string, and on failure it keeps its earlier
        // value.
        return response;
    }
}
