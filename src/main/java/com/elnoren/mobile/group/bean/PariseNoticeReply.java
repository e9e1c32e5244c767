package com.elnoren.mobile.group.bean;

/**
 * A praised reply to a notice: the same fields as the notice; its attachments are counted only.
 */
public class PariseNoticeReply extends PariseNotice {
}
