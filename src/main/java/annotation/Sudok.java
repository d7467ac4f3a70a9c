/*
 * Solves a 9×9 sudoku kept as 81 Unit cells in row-major order, each holding a fixed value or its
 * remaining candidates. Fixing a cell strikes its digit from the cell's line, column and 3×3
 * square, and any cell cut to one candidate fixes itself and joins the static needDeal queue.
 * normalProcess drains that queue and then looks for digits that only one cell of a group can
 * take. If that stalls, startDeal guesses one open cell at a time and restores a snapshot after
 * each failed guess. initData must run first.
 */
package annotation;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Sudok {
	
	private PrintStream log = System.out;
	
	/**
	 * Cell (i, j) sits at index i * 9 + j, the layout every method indexes by.
	 */
	public void initData(){
		units = new ArrayList<Unit>();
		for (int i = 0; i < NUM; i++) {
			for (int j = 0; j < NUM; j++) {
				units.add(new Unit(i, j));
			}
		}
	}
	
	/**
	 * One character per column; 0 leaves the cell open, and a non-digit makes Integer.valueOf
	 * throw.
	 */
	public void setLineValues(int line, String values) throws Exception{
		for (int column = 0; column < NUM; column++) {
			int value = Integer.valueOf(values.substring(column, column + 1));
			if(value !=0){
				this.setUnitValue(line, column, value);
			}
		}
	}

	/**
	 * Each strike on a peer can cascade into further fixes and queue entries, and throws if a peer
	 * already holds the digit.
	 */
	public void setUnitValue(int line, int column, int value) throws Exception {
		Unit unit = units.get(line * NUM + column);
		unit.setValue(value);
		this.unsetLineValue(unit, value);
		this.unsetColumnValue(unit, value);
		this.unsetSquareValue(unit, value);
	}
	
	private void unsetSquareValue(Unit unit, int value) throws Exception{
		int topLine = (int) Math.ceil(unit.line / SQUARE_NUM) * SQUARE_NUM;
		int topColumn = (int) Math.ceil(unit.column / SQUARE_NUM) * SQUARE_NUM;
		Unit o;
		for (int line = 0; line < SQUARE_NUM; line++) {
			for (int column = 0; column < SQUARE_NUM; column++) {
				o = units.get((line+topLine) * NUM + column + topColumn);
				if (!o.equals(unit)){
					o.unsetValue(value);
				}
			}
		}
	}

	private void unsetColumnValue(Unit unit, int value) throws Exception {
		Unit o;
		for (int i = 0; i < NUM; i++) {
			o = units.get(i * NUM + unit.column);
			if (!o.equals(unit))
				o.unsetValue(value);
		}
	}

	private void unsetLineValue(Unit unit, int value) throws Exception {
		Unit o;
		for (int i = unit.line * NUM; i < unit.line * NUM + NUM; i++) {
			o = units.get(i);
			if (!o.equals(unit))
				o.unsetValue(value);
		}
	}

	public void print() {
		StringBuilder b ;
		for (int line = 0; line < NUM; line++) {
			b = new StringBuilder();
			for (int column = 0; column < NUM ; column++) {
				b.append(units.get(line * NUM + column).getValues());
			}
			log.println(b.toString());
		}
	}

	
	/**
	 * 对应的修改的Unit
	 */
	public static Set<Unit> needDeal = new HashSet<Unit>();
	
	/**
	 * needDeal is static, so every Sudok instance shares it; position-based equals keeps one entry
	 * per cell.
	 */
	public static void addClearUnit(Unit unit){
		needDeal.add(unit);
	}
	
	private ArrayList<Unit> units = null;
	/**
	 * Snapshot taken before guessing; failed guesses rebuild units from fresh clones of it.
	 */
	private ArrayList<Unit> cloneUnit = null;
	
	private static final int NUM = 9;
	private static final int SQUARE_NUM = 3;
	
	public void startDeal() {
		try {
			normalProcess();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(!isFinish()){
			log.println("not finish, need to guess");
			cloneUnit = new ArrayList<Unit>();
			for (Unit u:units) {
					try {
						cloneUnit.add((Unit) u.clone());
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
			}
		}else{
			return;
		}
		
		Unit guessU = null;
		int guessTime = 0;
		
		int find = 0;
		
		// Each pass picks the next undecided cell in row-major order: guessTime 2 skips two and
		// takes the third.
		do {
			find = 0;
			guessU = null;
			for (Unit u : units) {
				if(u.values.size() <= 1){
					continue;
				}
				if (find >= guessTime) {
					guessU = u;
					break;
				} else {
					find++;
				}
			}
			guessTime++;
			if (guessU == null) {
				log.println("can't find any item to guess anymore");
				break;
			}
			log.println("start the guess" + guessTime + ":" + guessU.toString());
		} while (!this.startGuess(guessU));
		
	}

	/**
	 * Each round copies and clears the queue first, since re-applying cells can queue more; the
	 * line, column and square passes run only while nothing is queued. With an empty queue on
	 * entry no pass runs.
	 */
	private void normalProcess() throws Exception {
		while(!needDeal.isEmpty()){
			Unit[] units = needDeal.toArray(new Unit[0]);
			needDeal.clear();
			for (Unit u: units) {
				log.println(u);
			}
			for (Unit u: units) {
				// Looks cells up by position, so queued Units from an older grid still update the
				// current one.
				this.setUnitValue(u.line, u.column, u.value);
			}
			this.print();
			if (needDeal.isEmpty()) {
				log.println("start deal the line");
				this.processLines();
				this.print();
				log.println("finish deal the line");
			}
			if (needDeal.isEmpty()) {
				log.println("start deal the column");
				this.processColumns();
				this.print();
				log.println("finish deal the column");
			}
			if (needDeal.isEmpty()) {
				log.println("start deal the square");
				this.processSquares();
				this.print();
				log.println("finish deal the square");
			}
		}
	}
	
	private boolean startGuess(Unit u) {
		// Copied to an array first, since setting the guess rewrites u.values; a guess counts only
		// if plain deduction then finishes the grid.
		for (int guess: u.values.toArray(new Integer[0])) {
			try {
				log.println("guess " + u.toString() + " to " + guess);
				this.setUnitValue(u.line, u.column, guess);
				this.normalProcess();
				if (this.isFinish()) {
					log.println("guess complete");
					return true;
				}else{
					this.units.clear();
					for (Unit cu : cloneUnit) {
						try {
							this.units.add((Unit) cu.clone());
						} catch (CloneNotSupportedException e1) {
							e1.printStackTrace();
						}
					}
					log.println("guess failure,reset data");
					this.print();
				}
			} catch (Exception e) {
				log.println("guess " + u.toString() + " to "+
						guess + " failure, try another value");
				// A contradiction can leave cells queued; clearing them stops the next guess from
				// replaying them.
				needDeal.clear();
				this.units.clear();
				for (Unit cu : cloneUnit) {
					try {
						this.units.add((Unit) cu.clone());
					} catch (CloneNotSupportedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return false;
	}
	
	private boolean isFinish() {
		int i = 0;
		for (Unit u:units) {
			if(u.value == 0)
				return false;
			i += u.value;
		}
		// 405 is 9 lines × 45, the sum of 1 to 9; only the total is checked.
		if(i == 405){
			return true;
		}else{
			return false;
		}
	}

	private void processSquares() throws Exception {
		for(int i=0;i<SQUARE_NUM;i++){
			for(int j=0;j<SQUARE_NUM;j++){
				ArrayList<Unit> units = new ArrayList<Unit>();
				// i is the block line and j the block column: i = 1, j = 2 starts at index 27 + 6
				// = 33, cell (3, 6).
				for(int line = 0;line < SQUARE_NUM;line++){
					for(int column=0;column < SQUARE_NUM;column ++){
						units.add(this.units.get(line * NUM + column +
								j*SQUARE_NUM + i*NUM*SQUARE_NUM));
					}
				}
				this.computerUnits(units);
				units.clear();
			}
		}
	}

	private void processColumns() throws Exception {
		for (int column = 0; column < NUM; column++) {
			ArrayList<Unit> units = new ArrayList<Unit>();
			for (int line = 0; line < NUM; line++) {
				units.add(this.units.get(line * NUM + column));
			}
			this.computerUnits(units);
			units.clear();
		}
	}

	private void processLines() throws Exception {
		for (int line = 0; line < NUM; line++) {
			ArrayList<Unit> units = new ArrayList<Unit>();
			for (int column = 0; column < NUM; column++) {
				units.add(this.units.get(line * NUM + column));
			}
			this.computerUnits(units);
			units.clear();
		}
	}
	
	/**
	 * Hidden singles: a digit that only one undecided cell of the group still allows is fixed
	 * there and queued, so its peers are cleared next round.
	 */
	private void computerUnits(ArrayList<Unit> units) throws Exception{
		HashMap<Integer, ArrayList<Unit>> map = new HashMap<Integer, ArrayList<Unit>>();
		for (Unit u : units) {
			if (u.value == 0) {
				for (int v:u.values) {
					if (!map.containsKey(v)) {
						map.put(v, new ArrayList<Unit>());
					}
					map.get(v).add(u);
				}
			}
		}
		for (Integer key:map.keySet()) {
			ArrayList<Unit> us = map.get(key);
			if (us.size() == 1) {
				Unit u = us.get(0);
				u.setValue(key);
				Sudok.addClearUnit(u);
			}
		}
	}
	
	/**
	 * Loads a sample puzzle with 0 for blanks, then solves and prints it.
	 */
	public static void main(String[] args) throws Exception{
		Sudok sudok = new Sudok();
		sudok.initData();
		sudok.setLineValues(0, "009870004");
		sudok.setLineValues(1, "000005008");
		sudok.setLineValues(2, "870400000");
		sudok.setLineValues(3, "104580003");
		sudok.setLineValues(4, "000706000");
		sudok.setLineValues(5, "700034105");
		sudok.setLineValues(6, "000009081");
		sudok.setLineValues(7, "900300000");
		sudok.setLineValues(8, "400057206");
		sudok.print();
		sudok.startDeal();
		sudok.print();
	}
}
