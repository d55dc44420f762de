/*
 * Holds one rule check's pass/fail flag plus the error descriptors it collected; only the first
 * descriptor is ever read back, for building messages.
 */
package com.huawei.netopen.cbb.pwvt;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证结果类<br>
 **/
public class Result {
    /**
     * 该规则验证的计算结果
     */
    private boolean isValid = true;

    private List<ErrorDesc> errList = new ArrayList<ErrorDesc>();

    /**
     * Leaves the error list empty.
     */
    public Result(boolean isValid) {
        this.isValid = isValid;
    }

    public Result(boolean isValid, ErrorDesc desc) {
        this.isValid = isValid;
        errList.add(desc);
    }

    /**
     * 获取规则验证结果<br>
     * @return true规则验证通过,false规则验证不通过
     */
    public boolean isValid() {
        return isValid;
    }

    public void addErrDesc(ErrorDesc desc) {
        errList.add(desc);
    }

    public ErrorDesc getFirstErrDesc() {
        // Returns a new default ErrorDesc instead of null when no error was recorded.
        return errList.isEmpty() ? new ErrorDesc() : errList.get(0);
    }

}
