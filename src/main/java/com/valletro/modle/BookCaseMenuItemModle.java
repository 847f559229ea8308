/*
 * Holds one bookshelf category entry for the left-hand list, as a display name and an id, both
 * strings.
 */
package com.valletro.modle;

//我的书架左侧分类item

public class BookCaseMenuItemModle {
	public String type_name;   //分类名称
	public String type_id;     //分类id
	public BookCaseMenuItemModle(String type_name, String type_id) {
		this.type_name = type_name;
		this.type_id = type_id;
		
	}
	
}
