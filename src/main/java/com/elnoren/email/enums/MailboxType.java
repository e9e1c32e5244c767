/*
 * Names the mailbox providers the app recognises; toString gives each one's mail domain and
 * getValue its SMTP host.
 */
package com.elnoren.email.enums;

public enum MailboxType {
    ELNOREN,QQ,GMAIL,HOTMAIL,OUTLOOK,NORMAL,NETEASY163,NETEASY126,

    ;

    /**
     * 得到不同类型对应的邮箱地址
     */
    @Override
    public String toString() {
        String value;
        switch (this){
            case ELNOREN:
                value = "elnoren.com";
                break;
            case QQ:
                value = "qq.com";
                break;
            case GMAIL:
                value = "gmail.com";
                break;
            case HOTMAIL:
                value = "hotmail.com";
                break;
            case OUTLOOK:
                value = "outlook.com";
                break;
            case NETEASY126:
                value = "126.com";
                break;
            case NETEASY163:
                value = "163.com";
                break;
            // NORMAL has no domain and falls through to its constant name.
            default:
                value = super.toString();
        }
        return value;
    }

    /**
     * 获取不同账号类型对应的SMTP的服务器地址
     */
    public String getValue(){
        // Only ELNOREN yields a full host. OUTLOOK and NORMAL yield a prefix ending in a dot, and
        // every other constant yields its own constant name through super.toString(), not a host.
        String value;
        switch (this){
            case ELNOREN:
                value = "smtp.exmail.qq.com";
                break;
            case OUTLOOK:
                value = "smtp-mail.";
                break;
            case NORMAL:
                value = "smtp.";
                break;
            default:
                value = super.toString();
                break;
        }
        return value;
    }
}
