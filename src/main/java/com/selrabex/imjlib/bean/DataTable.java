/*
 * Holds a table as an ordered list of columns plus rows whose cells are addressed by column
 * position, with a current-row cursor for stepping through them. Rows can be filled from maps
 * keyed by field name, exported to and parsed back from a small XML form with a Head element and
 * one element per row, or stored in SQLite. A table must be bound to a database with setDB before
 * any database method runs, since they all use the handle and table name it stores. In mode 0 the
 * schema and each row are saved as JSON text in shared tblcolumn and tbldata tables keyed by table
 * name, and loadAllFrmDB reads that form back; any other mode recreates a real table with one
 * column per field.
 */
package com.selrabex.imjlib.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjdb.IMJUserAppChainDB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataTable {
    public List<DataColumn> m_Columns;		        //表字段（列）
    public List<DataRow> m_Rows;		                    //表数据（行）
    /**
     * Index of the current row used by getcurRow and the goto methods; setCurIdx stores it without
     * checking it against the row count.
     */
    private int curidx = 0;
    public int getCurIdx(){ return curidx; }
    public void setCurIdx(int idx){ curidx = idx; }
    /**
     * Drops both lists rather than emptying them, so callers must expect null afterwards, as
     * rowCount, getRow and getColumnCount do.
     */
    public void clear(){
        m_Rows = null;
        m_Columns = null;
        curidx = 0;
    }

    public boolean hasdata() {
        return m_Rows != null && m_Rows.size() > 0;
    }
    public void setdata(List<DataRow> rows) {
        m_Rows = rows;
    }
    public List<DataRow> getdata() {
        return m_Rows;
    }
    public int rowCount(){  return m_Rows==null ? 0 : m_Rows.size();  }
    public DataRow getfirstRow(){
        if (m_Rows==null || m_Rows.size() <= 0) return null;
        return m_Rows.get(0);
    }
    public DataRow getcurRow(){
        if (m_Rows==null || curidx>=m_Rows.size())  return null;
        return m_Rows.get(curidx);
    }
    public DataRow getRow(int row){
        if (m_Rows==null || row<0 || row>=m_Rows.size())  return null;
        return m_Rows.get(row);
    }
    /**
     * Returns the field name itself when the row index is out of range, so a missing row shows the
     * name instead of null.
     */
    public String getrowcell(int row, String fldname){
        DataRow r = getRow(row);
        return r==null ? fldname : getCell(r, fldname);
    }
    /**
     * Tries the row's own lookup by name first; if that yields null, resolves the name against
     * each column's fldname or title and reads by position, and returns the name itself when no
     * column matches. With columns (id, name) and a missed name lookup, getCell(r, "name") reads
     * position 1.
     */
    public String getCell(DataRow r, String fldname){
        String q = r.get(fldname);
        if(q!=null) return q;
        int i = name2Index(fldname);
        return i<0 ? fldname : r.get(i);
    }
    public void gotoFirst(){ curidx=0; }
    /**
     * Moves forward but stops on the last row: with 3 rows and curidx 2 the increment gives 3 and
     * the clamp puts it back to 2; with an empty list it lands on 0. Without a row list the index
     * is not clamped.
     */
    public void gotoNext(){
        curidx++;
        if (m_Rows!=null && curidx>=m_Rows.size())  curidx = Math.max(m_Rows.size()-1, 0);
    }
    public void gotoPrev(){
        if ((--curidx) < 0)  curidx=0;
    }
    /**
     * Keeps the current columns across clear(), then builds rows only from index 1 of the list on,
     * so the map at index 0 never becomes a row. Each row takes values in column order by looking
     * up each column's fldname, so a key missing from a map leaves null in that cell. Nothing is
     * built when columns are unset.
     */
    public void setData(List<Map<String, String>> datas){
        List<DataColumn> cols = m_Columns;
        clear();
        m_Columns = cols;
        if(datas==null || datas.size()==0 || m_Columns==null) return;
        List<DataRow> rows = new ArrayList<>();
        for(int i=1; i<datas.size(); i++){
            Map<String, String> map = datas.get(i);
            DataRow r = new DataRow();
            for(int j=0; j<m_Columns.size(); j++){
                r.put(j, map.get(m_Columns.get(j).fldname));
            }
            r.setSelect(1);
            rows.add(r);
        }
        setdata(rows);
    }
    /**
     * Returns an empty string when there are no columns or serialization fails, and null if no
     * document builder can be configured.
     */
    public String toXml() {
        if(m_Columns==null) return "";
        //创建一个DocumentBuilderFactory的对象
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

        //创建一个DocumentBuilder的对象
        DocumentBuilder docBuilder = null;
        try {
            docBuilder = docBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }

        //创建一个Document对象
        Document doc = docBuilder.newDocument();
        Node data = doc.createElement("Data");
        doc.appendChild(data);

        // tags[i] is the element name for column i in the header and in every row; it stays null
        // for a column with neither fldname nor title, and that column is left out of all rows. A
        // column named code in any letter case keeps its name as tag and its title as text; every
        // other column becomes a Text element holding its fldname, so columns (code, "No.") and
        // (qty, "Amount") give <code>No.</code><Text>qty</Text>.
        String[] tags = new String[m_Columns.size()];
        Node h = doc.createElement("Head");
        data.appendChild(h);
        for(int i=0; i<m_Columns.size(); i++) {
            DataColumn c = m_Columns.get(i);
            String fldname = c.fldname;
            String title = c.title;
            if (IMJString.isEmpty(fldname))  fldname = title;
            if (IMJString.isEmpty(fldname))  continue;
            if(fldname.equalsIgnoreCase("code"))
                tags[i] = fldname;
            else{
                tags[i] = "Text";
                title = fldname;
            }
            Node e = doc.createElement(tags[i]);
            e.setTextContent(title);
            h.appendChild(e);
        }
        // Each row becomes a Print element with one child per kept column, in column order, filled
        // from the cell at that position.
        if(m_Rows!=null){
            for(int i=0; i<m_Rows.size(); i++) {
                Node p = doc.createElement("Print");
                DataRow row = m_Rows.get(i);
                for(int j=0; j<m_Columns.size(); j++) {
                    if (tags[j]==null) continue;
                    Node f = doc.createElement(tags[j]);
                    f.setTextContent(row.get(j));
                    p.appendChild(f);
                }
                data.appendChild(p);
            }
        }
        //转为输出流
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Transformer transformer = null;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(doc), new StreamResult(bos));
        } catch (TransformerException e) {
            e.printStackTrace();
            return "";
        }

        // 输出为字符串
        return bos.toString();
    }
	public int getColumnCount() {
        return m_Columns == null ? 0 : m_Columns.size();
    }
	public DataColumn getColumn(int i) {
        return m_Columns==null || i>=m_Columns.size() ? null : m_Columns.get(i);
	}
    public List<DataColumn> getColumns() {
        return m_Columns;
    }
	/**
	 * Copies the given list into a new one, so later adds or removes on the caller's list do not
	 * change the table; the DataColumn objects themselves are shared.
	 */
	public void setColumns(List<DataColumn> fields) {
        m_Columns=new ArrayList<>();
		m_Columns.addAll(fields);
	}
    /**
     * Returns each column's fldname by position, or null when no columns are set.
     */
    public String[] FieldNames() {
        if (m_Columns == null) return null;
        int n=m_Columns.size();
        String[] fn = new String[n];
        for(int i=0; i<n; i++) {
            fn[i]=m_Columns.get(i).fldname;
        }
        return fn;
    }
    /**
     * Returns the first column whose fldname or title equals fn exactly, or -1; matching titles
     * too lets lookups by an original field name still work after fromXml renames columns to Text,
     * Text1 and so on.
     */
    public int name2Index(String fn) {
        if (m_Columns == null)  return -1;
        for(int i= 0;i< m_Columns.size(); i++) {
            DataColumn c = m_Columns.get(i);
            if (fn.equals(c.fldname) || fn.equals(c.title)) return i;
        }
        return -1;
    }
    /**
     * Used by fromXml to detect repeated header tags; it relies on m_Columns being non-null, which
     * fromXml ensures before calling it.
     */
    private boolean hasFldname(String name){
        for (DataColumn c : m_Columns) if (name.equals(c.fldname)) return true;
        return false;
    }
    /**
     * A parse failure is logged and leaves the table as it was, and so does a root with no
     * children; otherwise columns, rows and cursor are reset before reading.
     */
    public void fromXml(String xml){
        ByteArrayInputStream ms = new ByteArrayInputStream(xml.getBytes());
        //创建一个DocumentBuilderFactory的对象
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        Document doc;
        try {
            //创建DocumentBuilder对象
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            doc = builder.parse(ms);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Clog.e("解析XML为数据表：" + e.getMessage());
            return;
        }
        Node data = doc.getFirstChild();
        if(data==null) return;
        NodeList list = data.getChildNodes();
        if (list.getLength()<=0) return;

        m_Columns = new ArrayList<>();
        m_Rows = new ArrayList<>();
        curidx = 0;

        // Only the root's first child is checked for a Head element; without one, every child
        // including the first is read as a row and the column list stays empty.
        Node h=data.getFirstChild();
        data = h;
        if(h.getNodeName().equals("Head")){
            list = h.getChildNodes();
            // dup is one counter for the whole header, so repeated names get rising suffixes in
            // order: tags Text, Text, code, Text yield columns Text, Text1, code, Text2. The
            // element text becomes the title, or the tag name when the text is empty.
            int dup=0;
            for(int i=0; i<list.getLength(); i++){
                Node a = list.item(i);
                String name = a.getNodeName();
                if(IMJString.isEmpty(name)) continue;
                String text = a.getTextContent();
                if(IMJString.isEmpty(text))  text = name;
                if(hasFldname(name))
                    name += (++dup);
                DataColumn c = new DataColumn(name);
                c.title = text;
                m_Columns.add(c);
            }
            data = h.getNextSibling();
        }

        while(data != null){
            DataRow r = new DataRow();
            list = data.getChildNodes();
            // Cells are stored by child position, so a row's values line up with the columns only
            // while its children follow the header order.
            for(int i=0; i<list.getLength(); i++){
                String v = list.item(i).getTextContent();
                r.put(i, v);
            }
            m_Rows.add(r);
            data = data.getNextSibling();
        }
    }


    private SQLiteDatabase m_db;
    private String m_dbpath;
    private String m_tblname;
    private int m_tblmode;
    //mode:0表示以JSON存入tblcolumn/tbldata，1表示建立正常表
    public void setDB(String n, String t, int mode){
        m_tblname = t;
        m_tblmode = mode;
        setDB(n);
    }
    /**
     * Opens a writable database at path n through the app helper; the table name and mode keep
     * their earlier values, with mode 0 by default.
     */
    public void setDB(String n){
        m_dbpath = n;
        m_db = new IMJUserAppChainDB(IMJApplication.getMain(), m_dbpath).getWritableDatabase();

    }
    public boolean saveAllToDB(){
        if(m_tblmode==0)
            return SaveToDBAsMode0();
        else
            return SaveToDBAsMode1();
    }
    /**
     * Drops the table first, ignoring the error when it does not exist, then creates it from each
     * column's fldname and fldtype and inserts every row through one compiled statement binding
     * all cells as strings by position. For columns id INTEGER and name TEXT this runs create
     * table t(id INTEGER,name TEXT) and insert into t values(?,?). No transaction wraps it, so a
     * failure after some inserts keeps those rows and returns false; a null cell fails because
     * bindString rejects null.
     */
    private boolean SaveToDBAsMode1(){
        try {
            m_db.execSQL("drop table "+m_tblname);
        }catch (Exception e){}
        try {
            StringBuilder strsql=new StringBuilder("create table " + m_tblname + "(");
            StringBuilder strval=new StringBuilder("insert into " + m_tblname + " values(");
            for(int i=0; i<m_Columns.size(); i++) {
                if(i>0){
                    strsql.append(",");
                    strval.append(",");
                }
                strsql.append(m_Columns.get(i).fldname);
                strsql.append(" ");
                strsql.append(m_Columns.get(i).fldtype);
                strval.append("?");
            }
            strsql.append(")");
            strval.append(")");
            m_db.execSQL(strsql.toString());
            SQLiteStatement stat = m_db.compileStatement(strval.toString());
            for(int i=0; i<m_Rows.size(); i++){
                for(int j=0; j<m_Columns.size(); j++) {
                    stat.bindString(j + 1, m_Rows.get(i).get(j));
                }
                stat.executeInsert();
            }
            stat.close();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Replaces the schema entry and all data entries for this table name: deletes old ones, writes
     * the column list as one JSON text, then one JSON text per row with no rowuuid. It runs
     * without a transaction and turns any error into false, so a failure can leave the schema
     * written and the data partly written.
     */
    private boolean SaveToDBAsMode0(){
        try {
            m_db.execSQL("delete from tblcolumn where tblname=?", new Object[]{m_tblname});
            String jsontxt = new Gson().toJson(m_Columns);
            SQLiteStatement stat = m_db.compileStatement("insert into tblcolumn (tblname,jsontext) values (?,?)");
            stat.bindString(1, m_tblname);
            stat.bindString(2, jsontxt);
            stat.executeUpdateDelete();
            stat.close();

            m_db.execSQL("delete from tbldata where tblname=?", new Object[]{m_tblname});
            stat = m_db.compileStatement("insert into tbldata (tblname,jsontext) values(?,?)");
            for(int i=0; i<m_Rows.size(); i++){
                jsontxt = new Gson().toJson(m_Rows.get(i));
                stat.bindString(1, m_tblname);
                stat.bindString(2, jsontxt);
                stat.executeInsert();
            }
            stat.close();
        }catch(Exception e){
            return false;
        }
        return true;
    }
    /**
     * Writes one row as JSON with its uuid using replace into, which overwrites an entry only
     * where a uniqueness constraint on tbldata conflicts and otherwise adds one. A bad index or
     * null uuid throws, and the error is printed and ignored, so the caller gets no signal.
     */
    public void saveRecordToDB(int row){
        try {
            SQLiteStatement stat = m_db.compileStatement("replace into tbldata (tblname,rowuuid,jsontext) values(?,?,?)");
            DataRow r = m_Rows.get(row);
            String s = new Gson().toJson(r);
            String u = r.uuid;
            stat.bindString(1, m_tblname);
            stat.bindString(2, u);
            stat.bindString(3, s);
            stat.executeUpdateDelete();
            stat.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts from an empty list so the columns are non-null when no schema is stored; only the
     * first matching tblcolumn row is read.
     */
    public void loadSchemaFromDB() {
        m_Columns = new ArrayList<>();
        Cursor cursor = m_db.rawQuery("select jsontext from tblcolumn where tblname=?", new String[]{String.valueOf(m_tblname)});
        if (cursor.moveToNext()) {
            String json = cursor.getString(0);
            Type tp = new TypeToken<List<DataColumn>>(){}.getType();
            m_Columns = new Gson().fromJson(json, tp);
        }
        cursor.close();
    }
    /**
     * Reads the mode 0 JSON form only. Rows come back in _id order, and a non-null rowuuid column
     * overrides the uuid inside the JSON, so rows written by saveRecordToDB keep the uuid stored
     * with them.
     */
    public void loadAllFrmDB() {
        Clog.V("####", "装入数据");
        loadSchemaFromDB();
        m_Rows = new ArrayList<>();
        curidx=0;
        Cursor cursor = m_db.rawQuery("select rowuuid,jsontext from tbldata  where tblname=?  order by _id",new String[]{String.valueOf(m_tblname)});
        while (cursor.moveToNext()) {
            String uu = cursor.getString(0);
            String json = cursor.getString(1);
            DataRow r = new Gson().fromJson(json, DataRow.class);
            if (uu != null) r.uuid = uu;
            m_Rows.add(r);
        }
        cursor.close();
    }

    /**
     * Same schema write as mode 0 saving, but in a transaction: if any step throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the delete as well.
     */
    public void saveSchemas(){
        m_db.beginTransaction();
        try {
            m_db.execSQL("delete from tblcolumn where tblname=?", new Object[]{m_tblname});
            String jsontxt = new Gson().toJson(m_Columns);
            SQLiteStatement stat = m_db.compileStatement("insert into tblcolumn (tblname,jsontext) values (?,?)");
            stat.bindString(1, m_tblname);
            stat.bindString(2, jsontxt);
            stat.executeUpdateDelete();
            stat.close();
            m_db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            m_db.endTransaction();
        }
    }
    /**
     * Returns the next serial for the pair (tab, base): the stored paramval passed through
     * IMJString.NextID, or "1" when none is stored, and writes the result back with replace into.
     * Any database error yields an empty string.
     */
    public String genSerial(String tab, String base){
        String serial="";
        try{
            Cursor cursor = m_db.rawQuery("select paramval from tblparam where tblname=? and paramname=?",new String[]{tab, base});
            if(cursor.moveToNext()){
                serial = cursor.getString(0);
                serial = IMJString.NextID(serial);
            }
            else {
                serial = "1";
            }
            cursor.close();

            SQLiteStatement stat = m_db.compileStatement("replace into tblparam (tblname,paramname,paramval) values (?,?,?)");
            stat.bindString(1, tab);
            stat.bindString(2, base);
            stat.bindString(3, serial);
            stat.executeUpdateDelete();
            stat.close();
        }catch(Exception e){
            e.printStackTrace();
            serial = "";
        }
        return serial;
    }
}
