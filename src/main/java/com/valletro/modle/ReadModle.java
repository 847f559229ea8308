/*
 * Holds one readable item of a book, either article text or a question, as public string fields
 * filled by one of three constructors. Each constructor sets only the fields named in its
 * parameters, and every other field stays null. Only the widest constructor sets book_self_id and
 * childSub.
 */
package com.valletro.modle;

//阅读界面
public class ReadModle {
	/**
	 * All values are kept as strings, including sizes and counts such as page_size and
	 * answerCount.
	 */
	public String book_id,book_name,title,knowledge,aId,type,typeId,body,
	parent_name,page_size,subjectType,subjectContent,subjectOpation,subjectAnswer,
	clientId,subjectDirect,parentID,subjectAnalysis,answerCount,subjectKnowledge,book_self_id,childSub;
	/**
	 * Question form: fills the book and catalog fields plus the subject, client, parent and
	 * answer-count fields, leaving knowledge, body, book_self_id and childSub null. Its parameter
	 * order differs from the field declaration order, so callers must follow this signature.
	 */
	public ReadModle(String book_id, String book_name, String type,
			String typeId, String title, String aId, String parent_name,
			String page_size, String subjectType, String subjectContent,
			String subjectOpation, String subjectAnswer,
			String subjectAnalysis, String clientId, String subjectDirect,
			String parentID, String answerCount, String subjectKnowledge) {
		super();
		this.book_id = book_id;
		this.book_name = book_name;
		this.type = type;
		this.typeId = typeId;
		this.title = title;
		this.aId = aId;
		this.parent_name = parent_name;
		this.page_size = page_size;
		this.subjectType = subjectType;
		this.subjectContent = subjectContent;
		this.subjectOpation = subjectOpation;
		this.subjectAnswer = subjectAnswer;
		this.subjectAnalysis = subjectAnalysis;
		this.clientId = clientId;
		this.subjectDirect = subjectDirect;
		this.parentID = parentID;
		this.answerCount = answerCount;
		this.subjectKnowledge = subjectKnowledge;
	}
	/**
	 * Article form: fills title, knowledge and body together with the book and catalog fields,
	 * leaving every subject field, clientId, parentID, answerCount, book_self_id and childSub
	 * null.
	 */
	public ReadModle(String book_id, String book_name, String title,
			String knowledge, String aId, String type, String typeId,
			String body, String parent_name, String page_size) {
		super();
		this.book_id = book_id;
		this.book_name = book_name;
		this.title = title;
		this.knowledge = knowledge;
		this.aId = aId;
		this.type = type;
		this.typeId = typeId;
		this.body = body;
		this.parent_name = parent_name;
		this.page_size = page_size;
	}
	/**
	 * Full form: sets every field, starting with book_self_id and ending with childSub.
	 */
	public ReadModle(String book_self_id, String book_id, String book_name,
			String type, String typeId, String title, String aId,
			String parent_name, String page_size, String knowledge,
			String body, String subjectType, String subjectContent,
			String subjectOpation, String subjectAnswer,
			String subjectAnalysis, String clientId, String subjectDirect,
			String parentID, String answerCount, String subjectKnowledge,String childSub) {
		super();
		this.book_self_id = book_self_id;
		this.book_id = book_id;
		this.book_name = book_name;
		this.type = type;
		this.typeId = typeId;
		this.title = title;
		this.aId = aId;
		this.parent_name = parent_name;
		this.page_size = page_size;
		this.knowledge = knowledge;
		this.body = body;
		this.subjectType = subjectType;
		this.subjectContent = subjectContent;
		this.subjectOpation = subjectOpation;
		this.subjectAnswer = subjectAnswer;
		this.subjectAnalysis = subjectAnalysis;
		this.clientId = clientId;
		this.subjectDirect = subjectDirect;
		this.parentID = parentID;
		this.answerCount = answerCount;
		this.subjectKnowledge = subjectKnowledge;
		this.childSub = childSub;
	}
	
	
}
