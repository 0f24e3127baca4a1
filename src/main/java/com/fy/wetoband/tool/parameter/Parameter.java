/*
 * Holds named values of any type in a map, with put, get, remove and contains operations, a count
 * and a text dump. The no-argument constructor creates its own HashMap. The map constructor stores
 * the given map itself, so changes made through either reference are visible to the other.
 */
package com.fy.wetoband.tool.parameter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Parameter implements Serializable{
	
	private static final long serialVersionUID = -8592567902448405916L;
	
    private Map<String, Object> map;
    
    public Parameter(){
    	map = new HashMap<String, Object>();
    }
    
    /**
     * A null map here makes every later call throw NullPointerException.
     */
    public Parameter(Map<String, Object> map){
    	this.map = map;
    }

    public void putParameter(String paraName, Object paraValue){
    	map.put(paraName, paraValue);
    }
    
    public void putParameters(Map<String, Object> map){
    	this.map.putAll(map);
    }

    public void removeParameter(String paraName){
    	map.remove(paraName);
    }

    public Object getParameter(String paraName){
    	return map.get(paraName);
    }

    public boolean containsParameter(String paraName){
    	return map.containsKey(paraName);
    }

    public int getQuantity(){
    	return map.size();
    }
    
    public boolean isEmpty(){
    	return map.isEmpty();
    }

    @Override
    public String toString(){
        StringBuilder strBuilder = new StringBuilder();
        
        int size = map.size();
        // For a map holding a=1, the output is "Quantity : 1\na = 1\n". Lines follow the map's
        // iteration order.
        strBuilder.append("Quantity : " + size + "\n");
        
        if(size == 0){
            return strBuilder.toString();
        }
        
        Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
        Map.Entry<String, Object> entry;
        
        while(iter.hasNext()){
            entry = iter.next();
            strBuilder.append(entry.getKey() + " = " + String.valueOf(entry.getValue()) + "\n");
        }
        
        return strBuilder.toString();   
    }

	public Set<String> getParameterKeys() {
		// Returns the map's live key view, so removing a key from it also removes that entry.
		return map.keySet();
	}
}
