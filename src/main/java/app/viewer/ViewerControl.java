/*
 * Declares content opening, file checks and search navigation between files (start, next,
 * previous, clear, reset, finish and cancel), and each of these returns a boolean or nothing.
 */
package app.viewer;

import app.error.ViewerException;

/**
 * Most operations declare ViewerException, but the state queries cancelSearch, isSearchEffecting and isOpened
 * do not.
 */
public interface ViewerControl {
	boolean cancelSearch(int page);

	/**
	 * isScrapContents and isReOpen are adjacent booleans, so the compiler cannot catch them
	 * swapped.
	 */
	boolean openContent(String filePath, boolean isScrapContents, boolean isReOpen) throws ViewerException;

	/**
	 * notifyPaletteClosed and showBookMarkIcon also declare no checked exception.
	 */
	void notifyPaletteClosed();

	void clearSearch() throws ViewerException;

	boolean startSearch(String filePath, boolean startPlay) throws ViewerException;

	boolean moveToFile(String filePath, boolean startPlay) throws ViewerException;

	boolean isSearchEffecting();

	boolean searchNext(String fileName) throws ViewerException;

	boolean checkFile(String filePath, boolean isMessage) throws ViewerException;

	void requestSearch() throws ViewerException;

	void resetSearchPosition() throws ViewerException;

	void notifyAttached() throws ViewerException;

	void showBookMarkIcon();

	boolean searchPrevious(String filePath) throws ViewerException;

	/**
	 * Because Exception itself is declared, callers must catch or declare Exception, which also
	 * covers ViewerException.
	 */
	void finishSearch() throws ViewerException,Exception;

	boolean isOpened();
}
