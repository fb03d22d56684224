package com.selbeTix.app.read.clickread.entity;

/**
 * 按 ISBN 查询书籍的返回
 */
public class BtISBNBookResponse extends BtCodeBookResponse {
}
