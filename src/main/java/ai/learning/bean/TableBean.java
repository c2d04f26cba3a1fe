/*
 * Abstract text bean for table-backed data: subclasses supply the table name, the list of row ids
 * and a lookup that returns a bean for one id.
 */
package ai.learning.bean;

import ai.learning.LearningBean;

import java.io.Serializable;
import java.util.List;

public abstract class TableBean<T> extends TextBean<T> implements Serializable{

	
	private static final long serialVersionUID = 1L;

	public abstract String getTableName();
	public abstract List<Long> getIds();
	public abstract TableBean get(long id);
	public TableBean stringTo(String objStr){
		return null;
	}
	
	@Override
	
	public List<LearningBean<T>> stringToList(String objStr){
		return null;
	}
	
}
