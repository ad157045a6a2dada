/*
 * Exercises the no-code REST operations (query, batch, attachment and image) end to end against
 * the nc_order form. Each test seeds bills through the inherited save helper, builds a request
 * with the request helper and calls invoke() on the operation. The tests then read the operation's
 * data result or the stored rows. Paging, sorting and field selection are checked on the query
 * path. Rejected input is checked through the exact RestApiException messages it raises.
 */
package kd.bos.nocode.restapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.NoCodeTestSupport;
import kd.bos.nocode.restapi.action.operation.RestApiAttachment;
import kd.bos.nocode.restapi.action.operation.RestApiBatch;
import kd.bos.nocode.restapi.action.operation.RestApiImage;
import kd.bos.nocode.restapi.action.operation.RestApiQuery;
import kd.bos.nocode.restapi.api.model.RestApiRequest;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.result.RestApiFile;
import kd.bos.servicehelper.QueryServiceHelper;

class RestApiOperationTest extends NoCodeTestSupport {
    /**
     * The app number is fixed to demo_app, and data may be null when the operation needs no body.
     * The query varargs are read as key/value pairs, so an odd count makes query[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static RestApiRequest<Map<String, Object>> request(String formId, Map<String, Object> data, String... query) {
        RestApiRequest<Map<String, Object>> request = new RestApiRequest<>();
        request.setFormId(formId);
        request.setAppNumber("demo_app");
        request.setData(data);
        // Each step of two stores one pair, so ("page_no", "2", "page_size", "2") yields page_no=2
        // and page_size=2 in the HTTP query string.
        for (int i = 0; i < query.length; i += 2) {
            request.getHttpQueryString().put(query[i], query[i + 1]);
        }
        return request;
    }

    /**
     * Queries always target nc_order with no body, and the call unwraps the operation's response
     * to its query result.
     */
    private static RestApiQueryResult query(String... query) {
        return new RestApiQuery(request("nc_order", null, query)).invoke().getData();
    }

    @Test
    void queriesAPageOfTheStoredBills() {
        // The bills are saved out of billno order, so any order seen in the result has to come
        // from order_by rather than from insertion order.
        for (String billno : new String[]{"SO-2", "SO-3", "SO-1"}) {
            save("nc_order", "billno", billno, "price", 10);
        }
        // Sorted descending, the bills run SO-3, SO-2, SO-1. With two per page, page 2 holds only
        // SO-1, while the total count still counts all three bills.
        RestApiQueryResult page = query("page_no", "2", "page_size", "2", "order_by", "billno desc", "select", "billno");
        assertEquals(3, page.getTotalCount());
        assertEquals(Collections.singletonList("SO-1"), Collections.singletonList(((Map<?, ?>) page.getRows().get(0)).get("billno")));
        // Selecting only billno still returns the id key, so the sorted key list expected is
        // billno then id.
        assertEquals(Arrays.asList("billno", "id"), ((Map<?, ?>) page.getRows().get(0)).keySet().stream().sorted().collect(java.util.stream.Collectors.toList()));
        // With no paging parameters every stored bill comes back. Without select, each row is
        // expected to carry 14 keys, so this count moves with the columns the query returns for
        // nc_order.
        assertEquals(3, query().getRows().size());
        assertEquals(14, ((Map<?, ?>) query().getRows().get(0)).size());
    }

    @Test
    void rejectsBadPagingAndUnknownForms() {
        // The expected texts say that the page number must be a positive integer greater than 0,
        // and that the page size must be an integer in [1, 10000]. They are compared exactly, so
        // rewording either message breaks this test.
        String pageNo = "页码pageNo必须是大于0的正整数";
        String pageSize = "页大小page_size的取值范围是[1, 10000]的正整数";
        // Each case holds a parameter, a value and the expected message. The cases cover zero,
        // non-numeric text and 10001, one past the page-size limit.
        String[][] cases = {{"page_no", "0", pageNo}, {"page_no", "x", pageNo}, {"page_size", "0", pageSize},
                {"page_size", "10001", pageSize}, {"page_size", "x", pageSize}};
        for (String[] c : cases) {
            assertEquals(c[2], assertThrows(RestApiException.class, () -> query(c[0], c[1])).getMessage());
        }
        // An unknown form id is expected to fail with a message saying the form does not exist.
        assertEquals("表单不存在", assertThrows(RestApiException.class,
                () -> new RestApiQuery(request("nc_nosuchform", null)).invoke()).getMessage());
    }

    @Test
    void batchDeletesTheFilteredBills() {
        save("nc_order", "billno", "SO-1", "price", 5);
        save("nc_order", "billno", "SO-2", "price", 50);
        save("nc_order", "billno", "SO-3", "price", 500);
        Map<String, Object> body = new HashMap<>();
        body.put("operation", "delete");
        // All three bill numbers contain SO. The asserts below expect exactly two deletions that
        // leave SO-1, the bill priced 5, so the price condition removes the bills priced 50 and
        // 500.
        body.put("filter", "[{\"fieldName\":\"price\",\"compareType\":\"21\",\"value\":[{\"fieldValue\":50}]},"
                + "{\"fieldName\":\"billno\",\"compareType\":\"30\",\"value\":[{\"fieldValue\":\"SO\"}]}]");
        // The batch result lists the primary keys of the deleted bills.
        List<Object> deleted = new RestApiBatch(request("nc_order", body)).invoke().getData().getPkIds();
        assertEquals(2, deleted.size());
        // The null filter reads every remaining bill, and only one is left, so get(0) is that
        // bill.
        assertEquals("SO-1", QueryServiceHelper.query("nc_order", "billno", null).get(0).getString("billno"));
        // The same body is reused with only the operation changed, and audit is expected to be
        // refused with a RestApiException.
        body.put("operation", "audit");
        assertThrows(RestApiException.class, () -> new RestApiBatch(request("nc_order", body)).invoke());
    }

    @Test
    void storesUploadedAttachmentsAndImages() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("file", new RestApiFile(new byte[]{1, 2, 3}, "a.bin"));
        data.put("appid", "demo_app");
        data.put("fid", "nc_order");
        // These keys sit inside the body under a data key (see the singletonMap below), not at the
        // top level of the body.
        data.put("tempstorage", "true");
        // The returned url is treated as a local file path and read back, so the stored file must
        // hold exactly the uploaded bytes.
        String attachment = new RestApiAttachment(request("attachment", Collections.singletonMap("data", data))).invoke().getData().getUrl();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(attachment)));
        // Only the file entry is replaced, so appid, fid and tempstorage carry over to the image
        // upload.
        data.put("file", new RestApiFile(new byte[]{4, 5}, "a.png"));
        String image = new RestApiImage(request("image", Collections.singletonMap("data", data))).invoke().getData().getUrl();
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(Paths.get(image)));
    }
}
