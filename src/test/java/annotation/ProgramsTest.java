/*
 * Tests the annotation package's small programs (a Sudoku solver, a cell class, a hex printer, a
 * digit-string encoder and an annotated method) by capturing what they print to System.out and
 * checking the printed text. Sudok keeps a static needDeal queue, so each Sudok test clears it
 * before solving.
 */
package annotation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

public class ProgramsTest {

	/**
	 * Nine rows of nine digits, where 0 is an empty cell; joined, they must equal the puzzle
	 * Sudok.main solves.
	 */
	private static final String[] PUZZLE = {"009870004", "000005008", "870400000", "104580003",
			"000706000", "700034105", "000009081", "900300000", "400057206"};

	/** runs the call with System.out read into the returned lines */
	private static String[] output(Callable<?> call) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush is on, so everything the call prints reaches the buffer before it is read.
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			call.call();
		} finally {
			// Restored in finally, so a throwing call does not leave later tests writing into this
			// buffer.
			System.setOut(out);
		}
		return bytes.toString("UTF-8").split("\\R");
	}

	/** checks that the last 9 lines are a valid grid that keeps the puzzle's givens */
	private static void assertSolved(String puzzle, String[] lines) {
		int[][] grid = new int[9][9];
		for (int r = 0; r < 9; r++) {
			// Only the last nine lines are read, so any log lines printed before the grid are
			// ignored.
			String row = lines[lines.length - 9 + r];
			assertTrue(row.matches("(\\|[1-9]\\|){9}"), row);
			for (int c = 0; c < 9; c++) {
				// Each cell prints as three characters "|d|", so the digit of column c sits at
				// index c*3+1, e.g. column 2 at index 7.
				grid[r][c] = row.charAt(c * 3 + 1) - '0';
				char given = puzzle.charAt(r * 9 + c);
				assertTrue(given == '0' || given - '0' == grid[r][c], "given at " + r + "," + c);
			}
		}
		for (int i = 0; i < 9; i++) {
			Set<Integer> row = new HashSet<Integer>(), column = new HashSet<Integer>(), box = new HashSet<Integer>();
			for (int j = 0; j < 9; j++) {
				row.add(grid[i][j]);
				column.add(grid[j][i]);
				// Square i is walked by j: for i=4, j=5 the cell is row 4/3*3+5/3=4, column
				// 4%3*3+5%3=5, inside the centre square.
				box.add(grid[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3]);
			}
			// A set of nine entries drawn from 1 to 9 holds each digit exactly once.
			assertEquals(9, row.size());
			assertEquals(9, column.size());
			assertEquals(9, box.size());
		}
	}

	@Test
	public void sudokMainSolvesItsPuzzle() throws Exception {
		// needDeal is static and would keep cells queued by an earlier test.
		Sudok.needDeal.clear();
		assertSolved(String.join("", PUZZLE), output(() -> { Sudok.main(new String[0]); return null; }));
	}

	@Test
	public void sudokSolvesAtTheFirstGuessedCell() throws Exception {
		// a failed guess leaves no queued cell behind, and two equal values in a row, column or square fail the guess
		for (String puzzle : new String[] {
				"090600200010400096070109080021504009030780610040001820407203960082046057060007002",
				"000073092120964780009200436002059070060031000700082000947006003630000040200040900"}) {
			Sudok.needDeal.clear();
			String[] lines = output(() -> {
				Sudok sudok = new Sudok();
				sudok.initData();
				for (int line = 0; line < 9; line++) {
					sudok.setLineValues(line, puzzle.substring(line * 9, line * 9 + 9));
				}
				sudok.startDeal();
				sudok.print();
				return null;
			});
			// The puzzle must be solved without reaching the second guess, as the comment above
			// explains.
			assertFalse(String.join("\n", lines).contains("start the guess2"), puzzle);
			assertSolved(puzzle, lines);
		}
	}

	@Test
	public void unitRefusesAnotherValue() throws Exception {
		Unit unit = new Unit(2, 5);
		unit.setValue(4);
		// Setting the value the cell already holds is accepted; only a different value throws.
		unit.setValue(4);
		Exception e = assertThrows(Exception.class, () -> unit.setValue(7));
		assertEquals("error set value for [2,5]", e.getMessage());
	}

	@Test
	public void convertToStringPrintsTextAboveQuote() throws Exception {
		assertEquals("IP:117.27.130.123", output(() -> { ConvertToString.main(new String[0]); return null; })[0]);
		assertArrayEquals(new String[] {"HelloWorld"},
				output(() -> { ConvertToString.convertToString("48656C6C6F20576F726C64"); return null; }));
	}

	@Test
	public void tbcdEncodesAndDecodes() throws Exception {
		// Fifteen digits fill seven and a half bytes, so the printed form ends with an F filler
		// nibble.
		byte[] encoded = annotation.Test.encode("311279899288108");
		assertArrayEquals(new String[] {"key311279899288108F"},
				output(() -> { annotation.Test.logKey("key", encoded); return null; }));
		assertEquals("311279899288108", annotation.Test.decode(encoded));
		// A leading plus sign is dropped and yields the same bytes.
		assertArrayEquals(encoded, annotation.Test.encode("+311279899288108"));
		// These two bytes do not decode to digits, and decode reports that with "err".
		assertEquals("err", annotation.Test.decode(new byte[] {(byte) 0x1F, 0x23}));
	}

	@Test
	public void testNewAnnMainRunsItsLogMethod() throws Exception {
		// The test also checks that @Log can be seen through reflection.
		assertTrue(TestNewAnn.class.getMethod("hasLog").isAnnotationPresent(Log.class));
		assertArrayEquals(new String[] {"isLogger"}, output(() -> { TestNewAnn.main(new String[0]); return null; }));
	}
}
