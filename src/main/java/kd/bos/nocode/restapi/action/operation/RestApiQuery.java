/*
 * Serves paged list queries. The constructor reads and validates page_no and page_size from the
 * HTTP query string, so bad paging is rejected before invoke runs. invoke turns the remaining
 * query-string options and an optional share header into a query parameter for the query REST
 * service. Paging defaults to page 1 with 20 rows, and the page size is capped at MAX_PAGE_SIZE.
 */
package kd.bos.nocode.restapi.action.operation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.restapi.action.operation.upper.AbstractEntryRestApiOperation;
import kd.bos.nocode.restapi.api.QueryRestApiService;
import kd.bos.nocode.restapi.api.model.RestApiRequest;
import kd.bos.nocode.restapi.api.params.RestApiQueryParam;
import kd.bos.nocode.restapi.api.result.RestApiQueryResult;
import kd.bos.nocode.restapi.api.result.RestApiServiceData;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.restapi.common.util.DataUtil;
import kd.bos.nocode.servicehelper.DispatchApiServiceHelper;
import kd.bos.nocode.utils.NcEntityTypeUtil;

public class RestApiQuery extends AbstractEntryRestApiOperation<RestApiQueryResult> {

    public static final int MAX_PAGE_SIZE = 10000;
    public static final int DEFAULT_PAGE_SIZE = 20;

    private static final Log logger = LogFactory.getLog(RestApiQuery.class);

    private int pageSize;
    private int pageNo;

    public RestApiQuery(RestApiRequest<Map<String, Object>> request) {
        super(request);
        Map<String, String> httpQueryString = request.getHttpQueryString();
        Object pageNoObj = httpQueryString.get("page_no");
        if (pageNoObj != null) {
            try {
                this.pageNo = DataUtil.i(pageNoObj);
            } catch (Exception e) {
                throw new RestApiException("页码pageNo必须是大于0的正整数");
            }
            if (this.pageNo <= 0) {
                throw new RestApiException("页码pageNo必须是大于0的正整数");
            }
        } else {
            this.pageNo = 1;
        }
        // Set before parsing so an absent page_size keeps 20; page_size=0 or 10001 throws, while
        // page_size=500 is kept.
        this.pageSize = DEFAULT_PAGE_SIZE;
        Object pageSizeObj = httpQueryString.get("page_size");
        if (pageSizeObj != null) {
            try {
                this.pageSize = DataUtil.i(pageSizeObj);
            } catch (Exception e) {
                throw new RestApiException("页大小page_size的取值范围是[%d, %d]的正整数", 1, MAX_PAGE_SIZE);
            }
            if (this.pageSize < 1 || this.pageSize > MAX_PAGE_SIZE) {
                throw new RestApiException("页大小page_size的取值范围是[%d, %d]的正整数", 1, MAX_PAGE_SIZE);
            }
        }
    }

    @Override
    public RestApiServiceData<RestApiQueryResult> invoke() {
        RestApiQueryParam param = new RestApiQueryParam(request);
        param.setApiVersion(request.getApiVersion());
        param.setAppNumber(request.getAppNumber());
        param.setFormId(request.getFormId());
        // Overwrites the value just set, so the service receives the real bill entity number
        // resolved from the request's form id.
        param.setFormId(NcEntityTypeUtil.getRealBillEntityNumber(request.getFormId()));
        Map<String, String> requestHeaders = request.getRequestHeaders();
        // A noCodeShareId header is passed on as the share id; without it the share id is left
        // unset.
        if (requestHeaders != null && requestHeaders.containsKey("noCodeShareId")) {
            param.setShareId(requestHeaders.get("noCodeShareId"));
        }
        Map<String, String> httpQueryString = request.getHttpQueryString();
        String orderBy = httpQueryString.get("order_by");
        if (StringUtils.isNotBlank(orderBy)) {
            param.setOrder_by(orderBy);
        }
        param.setPage_size(pageSize);
        param.setPage_no(pageNo);
        String select = httpQueryString.get("select");
        if (StringUtils.isNotBlank(select)) {
            // Splits on commas only, without trimming, so "a, b,a" gives the set {"a", " b"}:
            // duplicates collapse and order is lost.
            String[] splitFields = select.split(",");
            Set<String> selectSet = new HashSet<>(splitFields.length);
            Collections.addAll(selectSet, splitFields);
            param.setSelect(selectSet);
        }
        String dynObj = httpQueryString.get("dynobj");
        // Dynamic-object results are switched on only for a value that parses as true, such as
        // "TRUE"; anything else sets false explicitly.
        if (StringUtils.isNotBlank(dynObj) && Boolean.parseBoolean(dynObj)) {
            param.setDyObjResult(true);
        } else {
            param.setDyObjResult(false);
        }
        // Marks the query string carried by the parameter with fromListSchema=true before
        // dispatch, so the service receives it with the other options.
        param.getRequest().getHttpQueryString().put("fromListSchema", Boolean.TRUE.toString());

        return (RestApiServiceData<RestApiQueryResult>) DispatchApiServiceHelper
                .invokeApiService(QueryRestApiService.class.getSimpleName(), param);
    }
}
