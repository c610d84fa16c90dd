/*
 * Compares two fixed local directories and packs every file that differs into one zip archive; the
 * two remaining static methods do nothing but throw, one an unchecked exception and one a checked
 * exception.
 */
package info.brilezo.cate.application;

import info.brilezo.javafx.file.BrilezoXmlCompareFile;

public class CheckUpdate {

	public static void main(String[] args) {
		/**
		 * 比较cate_old和cate_pro目录的代码差距
		 * 把所有代码差距都放在一个zip文件里面
		 */
		BrilezoXmlCompareFile.compareFileAndSaveZip("C:/brilezo/cate_old", "C:/brilezo/cate_pro", "C:/brilezo/update.zip");
	}

	/**
	 * 
	 * test exception
	 */
	public final static void testaaa() {
		throw new RuntimeException();
	}
	
	public final static void testbbb() throws Exception {
		throw new Exception();
	}
	
}
