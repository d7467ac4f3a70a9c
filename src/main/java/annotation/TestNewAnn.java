/*
 * Calls one method marked with @Log, which prints a fixed line.
 */
package annotation;

public class TestNewAnn {
	
	public static void main(String[] arg){
		TestNewAnn temp = new TestNewAnn();
		temp.hasLog();
	}
	
	@Log
	public  void hasLog(){
		System.out.println("isLogger");
	}

}
