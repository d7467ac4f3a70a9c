package annotation;

public class TestNewAnn {
	
	public void main(String[] arg){
		TestNewAnn temp = new TestNewAnn();
		temp.hasLog();
	}
	
	@Log
	public  void hasLog(){
		System.out.println("isLogger");
	}

}
