/* Stand-in for the host platform's class of this name. */
package kd.bos.mvc.bill;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.mvc.form.FormView;

/** A bill's view: opens the bill of the show parameter's pk, or a new one. */
public class BillView extends FormView {
    private BillOperationStatus billStatus;

    @Override
    protected void createData() {
        Object pkId = ((BillShowParameter) getFormShowParameter()).getPkId();
        if (pkId == null) {
            super.createData();
        } else {
            getModel().load(pkId);
        }
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
