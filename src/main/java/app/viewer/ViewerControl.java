package app.viewer;

import app.error.ViewerException;

/**
 * Most operations declare ViewerException, but the state queries isValidPage, hasNext and isOpened
 * do not.
 */
public interface ViewerControl {
	boolean isValidPage(int page);

	boolean openContent(String filePath, boolean isScrapContents, boolean isReOpen) throws ViewerException;

	void stop();

	void reload() throws ViewerException;

	boolean openFile(String filePath, boolean startPlay) throws ViewerException;

	boolean moveToFile(String filePath, boolean startPlay) throws ViewerException;

	boolean hasNext();

	boolean isSupportedFile(String fileName) throws ViewerException;

	boolean checkFile(String filePath, boolean isMessage) throws ViewerException;

	void movePrevious() throws ViewerException;

	void moveNext() throws ViewerException;

	void updateView() throws ViewerException;

	void showBookMarkIcon();

	boolean hasBookmark(String filePath) throws ViewerException;

	/**
	 * This is the only method here that also declares plain Exception, so callers must catch more
	 * than ViewerException.
	 */
	void finishContent() throws ViewerException,Exception;

	boolean isOpened();
}
