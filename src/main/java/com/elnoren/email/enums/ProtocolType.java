/*
 * Lists the three mail protocols, each with a fixed integer code and a lowercase name from
 * toString; getProtocol returns the code given in the constructor, so reordering the constants
 * does not change it.
 */
package com.elnoren.email.enums;

public enum ProtocolType {
    SMTP(0),IMAP(1),POP3(2),;

    private int protocol;

    ProtocolType(int protocol) {
        this.protocol = protocol;
    }


    public int getProtocol(){
        return protocol;
    }

    @Override
    public String toString() {
        String value;
        switch (this){
            case SMTP:
                value = "smtp";
                break;
            case IMAP:
                value = "imap";
                break;
            case POP3:
                value = "pop3";
                break;
            default:
                //其他请根据不同情况扩展和修改 ,默认使用smtp协议
                value = "smtp";
        }
        return value;
    }
}
