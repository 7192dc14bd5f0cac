/*
 * Checks the XML answer parser on hand-written bodies with an XML declaration prepended. Each
 * parse fills a fresh NetComResponse. Its mResponse is SUCCESS or FAILURE, and its mResponseObject
 * carries the parsed key, version or product vector. The add-to-list parser is used to test the
 * result-code rule.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ralrevo.delivered.objects.NetComParser;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.NetComResponse.NetComEnum;
import se.ralrevo.delivered.objects.Product;

@RunWith(RobolectricTestRunner.class)
public class NetComParserTest {

    private final NetComParser parser = new NetComParser();

    /**
     * Prepends the declaration and encodes as UTF-8, so each test passes only the root element.
     */
    private static InputStream xml(String body) {
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns only the status of parseAddToMyList on a fresh response object.
     */
    private NetComEnum code(String body) {
        return parser.parseAddToMyList(new NetComResponse(), xml(body)).mResponse;
    }

    @Test
    public void responseCodeZeroIsTheOnlySuccess() {
        assertEquals(NetComEnum.SUCCESS, code("<Response><ResponseCode>0</ResponseCode></Response>"));
        assertEquals(NetComEnum.FAILURE, code("<Response><ResponseCode>1</ResponseCode></Response>"));
        // Only an exact 0 succeeds. A leading space, an empty element, a missing element or a
        // malformed document all give failure.
        assertEquals(NetComEnum.FAILURE, code("<Response><ResponseCode> 0</ResponseCode></Response>"));
        assertEquals(NetComEnum.FAILURE, code("<Response><ResponseCode/></Response>"));
        assertEquals(NetComEnum.FAILURE, code("<Response></Response>"));
        // ResponseCode is never closed here, so the document is malformed.
        assertEquals(NetComEnum.FAILURE, code("<Response><ResponseCode>0</Response>"));
    }

    @Test
    public void loginNeedsAnAuthKey() {
        NetComResponse ok = parser.parseLoginEmail(new NetComResponse(), xml("<ResponseLogin><AuthKey>k-1</AuthKey></ResponseLogin>"));
        assertEquals(NetComEnum.SUCCESS, ok.mResponse);
        assertEquals("k-1", ok.mResponseObject);
        // An empty login element or a different root element has no key, so both fail.
        assertEquals(NetComEnum.FAILURE, parser.parseLoginEmail(new NetComResponse(), xml("<ResponseLogin/>")).mResponse);
        assertEquals(NetComEnum.FAILURE, parser.parseLoginEmail(new NetComResponse(), xml("<Other/>")).mResponse);

        // Whitespace text between the elements must not hide the value. The same indented body is
        // checked with the email, Facebook and Twitter logins and with the version answer.
        String indented = "<ResponseLogin>\n  <AuthKey>k-2</AuthKey>\n</ResponseLogin>";
        assertEquals(NetComEnum.SUCCESS, parser.parseLoginEmail(new NetComResponse(), xml(indented)).mResponse);
        assertEquals(NetComEnum.SUCCESS, parser.parseLoginFacebook(new NetComResponse(), xml(indented)).mResponse);
        assertEquals(NetComEnum.SUCCESS, parser.parseLoginTwitter(new NetComResponse(), xml(indented)).mResponse);
        NetComResponse version = parser.parseGetVersion(new NetComResponse(), xml("<ResponseVersion>\n  <Version>2.1</Version>\n</ResponseVersion>"));
        assertEquals(NetComEnum.SUCCESS, version.mResponse);
        assertEquals("2.1", version.mResponseObject);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void productLists() {
        // The second product has only an Id, so missing fields must not fail the list.
        NetComResponse ok = parser.parseGetLatestProducts(new NetComResponse(), xml("<Products><Product><Id>7</Id><Name>Kavaj</Name>"
                + "<Price>199.00</Price><CompanyId>2</CompanyId><Popularity>980</Popularity><BuyURL>http://shop.example/buy/7</BuyURL>"
                + "<ImageSmallURL>s.png</ImageSmallURL><ImageLargeURL>l.png</ImageLargeURL></Product><Product><Id>3</Id></Product></Products>"));
        assertEquals(NetComEnum.SUCCESS, ok.mResponse);
        Vector<Product> products = (Vector<Product>) ok.mResponseObject;
        assertEquals(2, products.size());
        Product p = products.get(0);
        assertEquals(7, p.mId);
        assertEquals("Kavaj", p.mName);
        // The price text 199.00 comes out as the whole number 199.
        assertEquals(199, p.mPrice);
        assertEquals(2, p.mCompanyId);
        assertEquals(980, p.mPopularity);
        assertEquals("http://shop.example/buy/7", p.mBuyUrl);
        assertEquals("s.png", p.mImageSmallURL);
        assertEquals("l.png", p.mImageLargeURL);
        assertEquals(3, products.get(1).mId);

        // A non-numeric Id fails the whole list instead of skipping that product.
        assertEquals(NetComEnum.FAILURE, parser.parseGetLatestProducts(new NetComResponse(),
                xml("<Products><Product><Id>x</Id></Product></Products>")).mResponse);
        // An empty list is still a success, with an empty Vector.
        NetComResponse empty = parser.parseGetLatestProducts(new NetComResponse(), xml("<Products/>"));
        assertEquals(NetComEnum.SUCCESS, empty.mResponse);
        assertTrue(((Vector<Product>) empty.mResponseObject).isEmpty());

        // The single-product parser fails on an answer with no product, unlike the list parser.
        assertEquals(NetComEnum.FAILURE, parser.parseGetProduct(new NetComResponse(), xml("<Products/>")).mResponse);
    }
}
