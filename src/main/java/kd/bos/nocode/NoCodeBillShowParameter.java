package kd.bos.nocode;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;

/**
 * Show parameter of a no-code bill, carrying the no-code bill status that decides the workflow trigger mode.
 */
public class NoCodeBillShowParameter extends BillShowParameter {
    /**
     * Null until the caller sets it.
     */
    private BillOperationStatus nocodeBillStatus;

    public BillOperationStatus getNocodeBillStatus() {
        return nocodeBillStatus;
    }

    public void setNocodeBillStatus(BillOperationStatus nocodeBillStatus) {
        this.nocodeBillStatus = nocodeBillStatus;
    }
}
