package com.selrabex.imjlib.imjcommon.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A text table for tsplHelper.printTable: columns separated by a character in the title and row
 * strings, each padded to its column width (in half-width characters, a Chinese character counting
 * two), one line per row.
 */
public class Table {
	private final String regex;
	private final int[] widths;
	private final List<String[]> rows = new ArrayList<>();

	public Table(String column, String regex, int[] columnWidth) {
		this.regex = regex;
		this.widths = columnWidth;
		rows.add(column.split(regex));
	}

	public void addRow(String row) {
		rows.add(row.split(regex));
	}

	public byte[] getTableText() {
		StringBuilder sb = new StringBuilder();
		for (String[] cells : rows) {
			for (int i = 0; i < widths.length; i++) {
				String cell = i < cells.length ? cells[i] : "";
				sb.append(cell);
				int n = 0;
				for (char c : cell.toCharArray())
					n += c > 0x7F ? 2 : 1;
				for (; n < widths[i]; n++)
					sb.append(' ');
			}
			sb.append('\n');
		}
		return sb.toString().getBytes(Charset.forName("GBK"));
	}
}
