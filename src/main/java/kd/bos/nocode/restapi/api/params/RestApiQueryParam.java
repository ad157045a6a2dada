/*
 * page_size and page_no are 0 until set, select is null until set, and dyObjResult is false until
 * set, so a caller has to tell a value that was never set from a real 0 or false. shareId and
 * order_by are plain text. The constructor only hands the request to RestApiParam.
 */
package kd.bos.nocode.restapi.api.params;

import java.util.Map;
import java.util.Set;

import kd.bos.nocode.restapi.api.model.RestApiRequest;

/**
 * Paging, order, selected fields and sharing of a query.
 */
public class RestApiQueryParam extends RestApiParam {
    private String shareId;
    private String order_by;
    private int page_size;
    private int page_no;
    private Set<String> select;
    private boolean dyObjResult;

    public RestApiQueryParam(RestApiRequest<Map<String, Object>> request) {
        super(request);
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getOrder_by() {
        return order_by;
    }

    public void setOrder_by(String order_by) {
        this.order_by = order_by;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getPage_no() {
        return page_no;
    }

    public void setPage_no(int page_no) {
        this.page_no = page_no;
    }

    public Set<String> getSelect() {
        return select;
    }

    public void setSelect(Set<String> select) {
        this.select = select;
    }

    public boolean isDyObjResult() {
        return dyObjResult;
    }

    public void setDyObjResult(boolean dyObjResult) {
        this.dyObjResult = dyObjResult;
    }
}
