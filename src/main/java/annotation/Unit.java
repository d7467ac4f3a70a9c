/*
 * One sudoku cell: its position, the fixed value (0 while open) and the digits still possible.
 * setValue fixes the cell; unsetValue strikes a candidate and, when one remains, fixes the cell
 * and queues it in Sudok.needDeal. Both throw on a contradiction. Identity is position alone, so
 * clones equal their originals.
 */
package annotation;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

class Unit implements Cloneable{
	private PrintStream log = System.out;
	public int line;
	public int column;
	public Set<Integer> values;
	public int value = 0;
	public Unit(int line, int column){
		this.line = line;
		this.column = column;
		this.values = new HashSet<Integer>();
		for (int i = 1; i <= 9; i++) {
			this.values.add(i);
		}
	}
	
	/**
	 * Copies the candidate set, so changing a copy never touches the snapshot it came from.
	 */
	protected Object clone() throws CloneNotSupportedException {
		Unit clone = new Unit(line, column);
		clone.value = this.value;
		clone.values = new HashSet<Integer>();
		for (int i : this.values) {
			clone.values.add(i);
		}
		return clone;
    }
	
	/**
	 * Re-setting the same value passes; only a different value on a fixed cell throws.
	 */
	public void setValue(int val) throws Exception {
		assert( val == value || value == 0);//已有值不能改，之后可以抛Exception
		if (val != value && value != 0) {
			throw new Exception("error set value for [" + line + "," + column + "]");
		}
		log.println(val + " set for [" + line + "," + column + "]");
		values.clear();
		values.add(val);
		value = val;
	}
	
	public void unsetValue(int val) throws Exception{
		if (value == val) {
			throw new Exception("error set value for [" + line + "," + column + "]");
		}
		// Fixed cells keep their candidate; striking 7 from {3, 7} fixes 3.
		if (value == 0 && values.contains(val)) {
			log.println(val + " removed from [" + line + "," + column + "]");
			values.remove(val);
			if (values.size() == 1) {
				for(int i:values){
					this.setValue(i);
				}
				Sudok.addClearUnit(this);
			}
		}
	}
	
	public String getValues(){
		StringBuilder b = new StringBuilder();
		b.append("|");
		if (value == 0) {
			int l = 0;
			for (int i:values) {
				if (l > 0) {
					b.append(",");
				}
				b.append(i);
				l++;
			}
		}else{
			b.append(value);
		}
		b.append("|");
		return b.toString();
	}
	
	@Override
	public int hashCode()
	{
		// Unique for positions 0 to 8, e.g. (4, 2) gives 42.
		return line*10 + column;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof Unit))
			return false;
		Unit o = (Unit)obj;
		if(o.line == line && o.column == column)
			return true;
		else
			return false;
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("UNIT[").append(line).append(",").append(column).append("]").append(this.getValues());
		return b.toString();
	}
}
