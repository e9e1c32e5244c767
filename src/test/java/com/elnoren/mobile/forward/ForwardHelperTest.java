/*
 * Plain JUnit tests of how ForwardHelper.buildResource and buildMultipartEntity treat a forwarded
 * attachment. params parses each attachment JSON string into an Attachment and wraps them,
 * together with a forward mode, in ForwardParams. note builds a note attachment of attachmentType
 * 2 that has a cid and shareUrl, plus any extra fields the caller gives. card parses a Resource's
 * content as JSON. parts writes a multipart form to bytes and splits it by its boundary into a map
 * from part name to text. Together they show when each builder returns null and how a card's
 * fields are chosen.
 */
package com.elnoren.mobile.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.util.HashUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The rules by which ForwardHelper turns one forwarded attachment into a card and a form. */
public class ForwardHelperTest {

    /**
     * The shared instance from getInstance, used by every test without any setup.
     */
    private final ForwardHelper helper = ForwardHelper.getInstance();

    private static ForwardParams params(int mode, String... attachmentJson) {
        ForwardParams params = new ForwardParams();
        // Attachments keep the order of the strings given; a single string gives a one-element
        // list, the case most tests use.
        Attachment[] attachments = new Attachment[attachmentJson.length];
        for (int i = 0; i < attachmentJson.length; i++) {
            attachments[i] = Attachment.getAttachmentFromJson(attachmentJson[i]);
        }
        params.setAttachmentList(Arrays.asList(attachments));
        params.setForwardMode(mode);
        return params;
    }

    /**
     * The extra fields are spliced in after shareUrl, so they must start with a comma; an empty
     * string leaves only cid and shareUrl.
     */
    private static String note(String fields) {
        return "{\"attachmentType\":2,\"att_note\":{\"cid\":\"n1\",\"shareUrl\":\"https://s.example/n1\"" + fields + "}}";
    }

    private static JSONObject card(Resource resource) throws Exception {
        return new JSONObject(resource.getContent());
    }

    /** The form's text parts by name. */
    private static Map<String, String> parts(MultipartEntity entity) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        String type = entity.getContentType().getValue();
        Map<String, String> parts = new HashMap<>();
        // The boundary is the Content-Type text after "boundary=" (nine characters), cut at any
        // ';'. For "multipart/form-data; boundary=xyz" the body is split on "--xyz".
        for (String part : out.toString("UTF-8").split("--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0])) {
            int nameAt = part.indexOf("name=\"");
            int bodyAt = part.indexOf("\r\n\r\n");
            // Pieces without a name or a blank line between headers and body, such as the preamble
            // and the closing "--", are skipped.
            if (nameAt >= 0 && bodyAt >= 0) {
                // The name is the text between name=" and the next quote. The value starts after
                // the blank line and drops its trailing two-character CRLF.
                parts.put(part.substring(nameAt + 6, part.indexOf('"', nameAt + 6)),
                        part.substring(bodyAt + 4, part.length() - 2));
            }
        }
        return parts;
    }

    @Test
    public void onlyOneAttachmentOutsideMode2BecomesACard() throws Exception {
        SourceData source = new SourceData();
        // Mode 0 with one note gives a card whose key is the note cid; with no title or text, the
        // title falls back to "未命名笔记".
        Resource resource = helper.buildResource(source, params(0, note("")));
        assertEquals("100000021", resource.getCataid());
        assertEquals("n1", resource.getKey());
        assertEquals("未命名笔记", card(resource).getString("title"));

        // Two attachments, mode 2 or a null source each make buildResource return null;
        // buildMultipartEntity returns null for the first two as well.
        assertNull(helper.buildResource(source, params(0, note(""), note(""))));
        assertNull(helper.buildResource(source, params(2, note(""))));
        assertNull(helper.buildResource(null, params(0, note(""))));
        assertNull(helper.buildMultipartEntity(new UserInfo(), source, params(0, note(""), note(""))));
        assertNull(helper.buildMultipartEntity(new UserInfo(), source, params(2, note(""))));
    }

    @Test
    public void aNoteCardKeepsEightOfManyImagesAndCutsItsTextAndNeedsAShareAddress() throws Exception {
        StringBuilder text = new StringBuilder();
        // 150 characters of "0123456789" repeated, long enough to show both cuts below.
        for (int i = 0; i < 150; i++) {
            text.append(i % 10);
        }
        // Nine image ids; the first card gets three more, twelve in all.
        String images = "\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\"";
        JSONObject many = card(helper.buildResource(new SourceData(),
                params(0, note(",\"contentTxt\":\"" + text + "\",\"images\":[" + images + ",\"10\",\"11\",\"12\"]"))));
        // Twelve images are cut to eight, the summary keeps the first 99 characters and, with no
        // title, the title keeps the first 80 characters of the text.
        assertEquals(8, many.getJSONArray("imgs").length());
        assertEquals(text.substring(0, 99), many.getString("summary"));
        assertEquals(text.substring(0, 80), many.getString("title"));

        JSONObject nine = card(helper.buildResource(new SourceData(),
                params(0, note(",\"title\":\"读书\",\"images\":[" + images + "]"))));
        // Nine images come through whole, so the cut to eight shows at twelve but not at nine; a
        // given title is kept as it is.
        assertEquals(9, nine.getJSONArray("imgs").length());
        assertEquals("读书", nine.getString("title"));

        // Without shareUrl a note gives no card at all.
        assertNull(helper.buildResource(new SourceData(),
                params(0, "{\"attachmentType\":2,\"att_note\":{\"cid\":\"n1\",\"title\":\"读书\"}}")));
    }

    @Test
    public void aWebPageIsKeyedByItsAddressWithoutTheTrailingSlashAndAPreparedCardOfAnotherKindIsNotSent() throws Exception {
        Resource slash = helper.buildResource(new SourceData(),
                params(0, "{\"attachmentType\":25,\"att_web\":{\"title\":\"课表\",\"url\":\"https://w.example/t/\"}}"));
        Resource plain = helper.buildResource(new SourceData(),
                params(0, "{\"attachmentType\":25,\"att_web\":{\"title\":\"课表\",\"url\":\"https://w.example/t\"}}"));
        assertEquals(HashUtils.hash("https://w.example/t"), slash.getKey());
        assertEquals(slash.getKey(), plain.getKey());
        assertEquals("100000015", slash.getCataid());

        ForwardParams noAddress = params(0, "{\"attachmentType\":25,\"att_web\":{\"title\":\"课表\"}}");
        // A web page without a url still gets a card, but no form is built for it.
        assertEquals("100000015", helper.buildResource(new SourceData(), noAddress).getCataid());
        assertNull(helper.buildMultipartEntity(new UserInfo(), new SourceData(), noAddress));

        SourceData prepared = new SourceData();
        // A prepared web JSON whose cataid differs from the web cataid 100000015 stops both the
        // card and the form, even with a user puid set.
        prepared.setResWebJson("{\"cataid\":\"100000001\",\"content\":{\"resUid\":\"u1\"}}");
        ForwardParams web = params(0, "{\"attachmentType\":25,\"att_web\":{\"url\":\"https://w.example/t\"}}");
        assertNull(helper.buildResource(prepared, web));
        UserInfo user = new UserInfo();
        user.setPuid("p1");
        assertNull(helper.buildMultipartEntity(user, prepared, web));
    }

    @Test
    public void aSubjectFormNamesTheSubjectTypeOrItsCatalogAndItsAuthor() throws Exception {
        UserInfo user = new UserInfo();
        user.setPuid("p1");
        // Left open at otherConfig so each case can supply its own author JSON string and close
        // the braces.
        String subject = "\"att_subject\":{\"category\":0,\"aid\":\"a1\",\"unifiedCateID\":\"100000002\","
                + "\"subjectTitle\":\"高数\",\"subjectDescription\":\"讲义\",\"settings\":{\"otherConfig\":";
        Map<String, String> asSubject = parts(helper.buildMultipartEntity(user, new SourceData(), params(0,
                "{\"attachmentType\":3," + subject + "\"{\\\"authorPuid\\\":7,\\\"author\\\":\\\"李四\\\"}\"}}}")));
        // attachmentType 3 gives form type "6". The author comes from otherConfig's authorPuid and
        // author, the sending user's puid goes in as cpuid, and the card key is the aid.
        assertEquals("6", asSubject.get("type"));
        assertEquals("a1", asSubject.get("relationId"));
        assertEquals("高数", asSubject.get("title"));
        assertEquals("7", asSubject.get("puid"));
        assertEquals("李四", asSubject.get("uname"));
        assertEquals("p1", asSubject.get("cpuid"));
        assertEquals("a1", new JSONObject(asSubject.get("attachment")).getString("key"));

        Map<String, String> asCatalog = parts(helper.buildMultipartEntity(user, new SourceData(), params(0,
                "{\"attachmentType\":4," + subject + "\"{\\\"author\\\":\\\"\\\"}\"}}}")));
        // attachmentType 4 uses unifiedCateID as the form type; with no authorPuid and an empty
        // author, both puid and uname become "0".
        assertEquals("100000002", asCatalog.get("type"));
        assertEquals("0", asCatalog.get("puid"));
        assertEquals("0", asCatalog.get("uname"));
    }
}
