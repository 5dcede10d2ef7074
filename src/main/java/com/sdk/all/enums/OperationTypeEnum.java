/*
 * Lists three encryption operation kinds (single, batch, file); each constant stores a fixed
 * string name, set once by the constructor and read through getOperationName.
 */
package com.sdk.all.enums;

public enum OperationTypeEnum {

    /**
     * 单次加密操作
     */
    ENCRYPT("Encrypt"),
    /**
     * 批量加密操作
     */
    ENCRYPT_BATCH("EncryptBatch"),
    /**
     * 文件加密操作
     */
    ENCRYPT_FILE("EncryptFile");


    /**
     * 操作名称
     */
    private final String operationName;

    OperationTypeEnum(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationName() {
        return operationName;
    }
}
