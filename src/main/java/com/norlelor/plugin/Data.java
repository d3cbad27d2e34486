/*
 * Holds a row array, a value count and a found flag, set by the constructor and read back through
 * three getters.
 */
package com.norlelor.plugin;

class Data {
	String[] outRows;
	boolean foundRows;
	int outNumValues;
	
	public  Data(String[] _outRows, int _outNumValues, boolean _foundRows){
		outRows=_outRows;
		foundRows=_foundRows;
		outNumValues=_outNumValues;
	}	
	String[] getOutRows(){
		return outRows;
	}	
	int getOutNumValues(){
		return outNumValues;
	}	
	boolean getFoundRows(){
		return foundRows;
	}
}
