/*
 * Tracks one print job's progress through counters that the print loop advances. The total number
 * of sends is pages times copies, and the send counter runs 1-based up to that total, so
 * noMorePage turns true once it goes past it. A send number maps to a page and copy in one of two
 * orders: by page, where all copies of a page come before the next page, or by copy, where all
 * pages print once before repeating. Parallel prepare-and-send is allowed only in page order, and
 * each inc method also stamps the current time.
 */
package com.selrabex.imjyinid.print;

/**
 * 一个打印任务，包括多页
 */
public class PrintTask {
	public static final int PRINT_BY_PAGE = 0;
	public static final int PRINT_BY_COPY = 1;//按照份的次序打印
	
	private int printSeq;	//顺序打印
	private boolean Parallel;	//并行状态：准备和发送并行
	private int totalPreparePageNum;//所有打印的页数
	private int copyNum;	//一页打印的份数
	
	private int TotalNum;//总的打印数量
	private int pageToPrepare;//准备的页
	private int pageToSend;//下一个发送的页号；从1开始
	private int pagePrinted;//已打印的页号，打印完一页+1，0开始
	private long timePrepare;
	private long timePrint;
	private long timePrinted;
	
	public PrintTask(){
	}
	public PrintTask(int printSeq, int pageTotal, int copyNum, boolean bParallel) {
		super();
		long now = System.currentTimeMillis();
		timePrepare = now;
		timePrinted = now;
		timePrint = now;
		
		this.printSeq = printSeq;
		
		// Copy order forces Parallel off even when it was requested, though setParallel can still
		// change it later.
		if(printSeq == PrintTask.PRINT_BY_PAGE && bParallel) {
			//并行只能在按页模式
			this.Parallel = true;
		} else {
			this.Parallel = false;
		}
		
		this.totalPreparePageNum = pageTotal;
		this.copyNum = copyNum;
		
		// For example, 3 pages with 2 copies each gives 6 sends.
		this.setTotalNum(pageTotal * copyNum);
		
		this.setPageToSend(1);
		this.pagePrinted = 0;
	}
	public int getRemainCopy() {
		//剩余
		int remain = 0;
		if(printSeq == PRINT_BY_PAGE) {
			// Remaining copies are the unprinted sends divided by the page count, rounded up; for
			// example, 6 sends over 3 pages with 4 printed gives ceil(2/3) = 1.
			remain  = (int) Math.ceil((TotalNum - pagePrinted) * 1.0f / totalPreparePageNum);
		} else {
			remain = (int) Math.ceil((TotalNum - pagePrinted) * 1.0f / totalPreparePageNum);
		}
		return remain;
	}
	public boolean noMorePage() {
		// Because pageToSend starts at 1, a job with 6 sends reports no more pages only when the
		// counter reaches 7.
		return pageToSend  > TotalNum;
	}
	public int getPrintSeq() {
		return printSeq;
	}
	public void setPrintSeq(int printSeq) {
		this.printSeq = printSeq;
	}
	public boolean isParallel() {
		return Parallel;
	}
	public void setParallel(boolean parallel) {
		Parallel = parallel;
	}
	public int getTotalPreparePageNum() {
		return totalPreparePageNum;
	}
	public void setTotalPreparePageNum(int totalPreparePageNum) {
		this.totalPreparePageNum = totalPreparePageNum;
	}
	public int getCopyNum() {
		return copyNum;
	}
	public void setCopyNum(int copyNum) {
		this.copyNum = copyNum;
	}
	public int getTotalPrintPageNum() {
		return TotalNum;
	}
	public void setTotalNum(int totalPrintPageNum) {
		this.TotalNum = totalPrintPageNum;
	}
	public int getPageToPrepare() {
		return pageToPrepare;
	}
	public void setPageToPrepare(int d) {
		this.pageToPrepare = d;
	}
	/**
	 * An argument of 0 resets the prepared counter instead of adding nothing; any other value,
	 * negatives included, is added.
	 */
	public void incPageToPrepare(int d) {
		if(d == 0) {
			this.pageToPrepare = 0;
		} else {
			this.pageToPrepare += d;
		}
		this.timePrepare = System.currentTimeMillis();
	}
	public int getPageNoToSend() {
		return pageToSend;
	}
	public void setPageToSend(int d) {
		this.pageToSend = d;
	}
	public int getPagePrinted() {
		return pagePrinted;
	}
	public void setPagePrinted(int pagePrinted) {
		this.pagePrinted = pagePrinted;
	}
	public long getTimePrepare() {
		return timePrepare;
	}
	public void setTimePrepare(long timePrepare) {
		this.timePrepare = timePrepare;
	}
	public long getTimePrint() {
		return timePrint;
	}
	public void setTimePrint(long timePrint) {
		this.timePrint = timePrint;
	}
	public long getTimePrinted() {
		return timePrinted;
	}
	public void setTimePrinted(long timePrinted) {
		this.timePrinted = timePrinted;
	}
	public String getPageCopyName(int pageno) {
		//当前页面发送的信息,返回字串
		int copyNum = this.copyNum;
		int pageTotal = this.totalPreparePageNum;
		
		String info;
		// A 1-based send number becomes page and copy numbers: by page with 2 copies, send 3 is
		// page 2 copy 1; by copy with 3 pages, send 5 is copy 2 page 2. A copy or page count of 0
		// here throws ArithmeticException.
		if(this.getPrintSeq() == PrintTask.PRINT_BY_PAGE) {
			//按页，先复制
			info = "第"+ ((pageno-1)/copyNum + 1) + "页" + "的第"+ ((pageno-1)%copyNum + 1) +"份" ;
		} else {
			//按份，先打印所有页，再复制
			info = "第"+ ((pageno-1)/pageTotal + 1) +"份的第"+ ((pageno-1)%pageTotal + 1)+"页";
		}
		return info;
	}
	public int getCopyToSend() {
		int curPageNo = this.getPageNoToSend();
		int copyNum = this.copyNum;
		int pageTotal = this.totalPreparePageNum;
		int cno;
		// Counts below 1 are treated as 1 so the division cannot hit zero; by page with 3 copies,
		// send 5 gives (4 % 3) + 1 = copy 2, and by copy with 3 pages it gives 4 / 3 + 1 = copy 2.
		if(this.getPrintSeq() == PrintTask.PRINT_BY_PAGE) {
			//按页，先复制
			cno = (curPageNo-1) % (copyNum<1?1:copyNum) + 1;
		} else {
			//按份，先打印所有页，再复制
			cno = (curPageNo-1) / (pageTotal<1?1:pageTotal) + 1;
		}
		return cno;
	}
	public void incPageToSend(int d) {
		// Besides moving the send counter, this records in timePrint when the send happened.
		this.pageToSend += d;
		this.timePrint = System.currentTimeMillis();
	} 
}
