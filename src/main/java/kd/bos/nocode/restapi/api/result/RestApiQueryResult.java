/*
 * Holds one page of query rows with its page number, page size and total match count, all in final
 * fields set once by the constructor. QueryRestApiServiceImpl builds it and wraps it with
 * RestApiServiceData.ok.
 */
package kd.bos.nocode.restapi.api.result;

import java.util.List;

/**
 * One page of a form's records and the count of all that match.
 */
public class RestApiQueryResult {
    private final List<Object> rows;
    /**
     * Counts every matching record, not only this page's rows, so it can be larger than
     * rows.size().
     */
    private final int totalCount;
    private final int pageNo;
    private final int pageSize;

    public RestApiQueryResult(List<Object> rows, int totalCount, int pageNo, int pageSize) {
        // The list is stored as passed, so later changes the caller makes to it show through
        // getRows.
        this.rows = rows;
        this.totalCount = totalCount;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public List<Object> getRows() {
        return rows;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    public String toString() {
        return "{totalCount=" + totalCount + ", pageNo=" + pageNo + ", pageSize=" + pageSize + ", rows=" + rows + "}";
    }
}
