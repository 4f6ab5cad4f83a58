// Stand-in for the base library's FPPermissionParam (a permission and the texts of its prompt).
package com.fun.sdk.base.permissions;

public final class FPPermissionParam {

    private final FPermissionType type;
    private String title;
    private String content;
    private String go;
    private String cancel;

    public FPPermissionParam(FPermissionType type) {
        this.type = type;
    }

    public FPermissionType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGo() {
        return go;
    }

    public void setGo(String go) {
        this.go = go;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }
}
