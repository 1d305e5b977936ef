/*
 * Holds serial counters by key and applies reload, commit and refresh to every one of them. A
 * preview mode lets a print preview page through serial values without persisting them:
 * PreviewInit takes a snapshot of copies, PreviewGo steps all counters to a page index, and
 * PreviewReset restores the snapshot. PreviewInit must run first, since without a snapshot
 * PreviewReset changes nothing and PreviewGo's far jumps step from the current values.
 */
package com.selrabex.imjlib.imjprintsdk.eval;

import com.selrabex.imjlib.common.IMJSerial;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 序号集
 */
public class SerialSet {
    private Map<String, SerialNode> mapset = new HashMap<String, SerialNode>();

    /**
     * Same effect as put; both write into the one map.
     */
    public void Put(String mName, SerialNode sn) {
        mapset.put(mName, sn);
    }

    public SerialNode get(String key) {
        return mapset.get(key);
    }

    public void put(String key, SerialNode pos) {
        mapset.put(key, pos);
    }

    public void delete(String key) {
        mapset.remove(key);
    }

    /**
     * 判断是否有序号，无则表示没有序号变量
     */
    public boolean HasSerial() {
        return this.mapset.size() > 0;
    }

    @Override
    public String toString() {
        return mapset.toString();
    }

    public List<SerialNode> toList() {
        List<SerialNode> lsn = new ArrayList<SerialNode>();
        for (SerialNode sn : mapset.values()) {
            lsn.add(sn);
        }
        return lsn;
    }

    /**
     * 重新装载序号文件
     *
     * @param label
     */
    public void ReloadIni(LabelModel label) {
        // Only positions are reloaded; call Refresh afterwards to bring each m_value in line.
        for (SerialNode sn : mapset.values()) {
            sn.LoadIni(label);
        }
    }

    /**
     * 提交所有序号
     */
    public void commitSerialNext() {
        for (SerialNode sn : mapset.values()) {
            sn.commitSerialNext();
        }
    }

    /**
     * 保存所有序号
     */
    public void commitSerialNow() {
        for (SerialNode sn : mapset.values()) {
            sn.saveSerial();
        }
    }

    /**
     * 刷新序号串,根据当前序号刷新值，但不保存
     */
    public void Refresh() {
        for (SerialNode sn : mapset.values()) {
            sn.m_value = IMJSerial.FormatID(sn.m_format, sn.m_pos);
        }
    }

    /**
     * 获取第一个序列号
     */
    public SerialNode GetFirst() {
        // The map is a HashMap, so "first" is whatever its iteration yields, not the first
        // inserted.
        if (mapset.values().size() == 0)
            return null;

        return mapset.values().iterator().next();
    }

    /**
     * 获取当前第一个序列号的当前位置
     */
    public String GetSerialPos() {
        // Returns "0" when there are no serials.
        if (mapset.values().size() == 0)
            return "0";

        SerialNode sn = mapset.values().iterator().next();
        return sn.m_pos;
    }

    /**
     * Snapshot copies keyed by each node's m_name, not by the key used in put.
     */
    private Map<String, SerialNode> MapReserved;
    /**
     * Preview page index: the number of forward steps taken from the snapshot.
     */
    public int MCurPos;

    /**
     * 初始化预览模式，保存当前的所有序列号的状态
     */
    public void PreviewInit() {
        MapReserved = new HashMap<String, SerialNode>();
        for (SerialNode snn : mapset.values()) {
            // Fresh copies keep later stepping from changing the snapshot; uuid and createtime are
            // not copied.
            SerialNode sn = new SerialNode();
            sn.m_name = snn.m_name;
            sn.m_format = snn.m_format;
            sn.m_pos = snn.m_pos;
            sn.m_step = snn.m_step;
            sn.m_value = snn.m_value;
            sn.m_wholename = snn.m_wholename;
            sn.m_type = snn.m_type;
            MapReserved.put(sn.m_name, sn);
        }
        MCurPos = 0;
    }

    /**
     * 重置序列号到初始状态
     */
    public void PreviewReset() {
        if (MapReserved == null)
            return;

        // The live nodes are replaced by new copies, so any SerialNode fetched earlier with get no
        // longer belongs to this set.
        mapset.clear();
        for (SerialNode snn : MapReserved.values()) {
            SerialNode sn = new SerialNode();
            sn.m_name = snn.m_name;
            sn.m_format = snn.m_format;
            sn.m_pos = snn.m_pos;
            sn.m_step = snn.m_step;
            sn.m_value = snn.m_value;
            sn.m_wholename = snn.m_wholename;
            sn.m_type = snn.m_type;
            mapset.put(sn.m_name, sn);
        }
        MCurPos = 0;
    }

    /**
     * 根据当前序列，转到指定的序列
     *
     * @param npos
     */
    public void PreviewGo(int npos) {
        // Adjacent pages take a single step; other jumps reset and step forward npos times, e.g.
        // from 2 to 5 it resets, then calls PreviewNext five times.
        if (npos == MCurPos)
            return;
        else if (npos == MCurPos + 1)
            PreviewNext();
        else if (npos == MCurPos - 1)
            PreviewPrev();
        else {
            PreviewReset();
            for (int i = 0; i < npos; i++) {
                PreviewNext();
            }
        }
        MCurPos = npos;
    }

    /**
     * Moves positions in memory only; nothing is written to the store.
     */
    private void PreviewNext() {
        for (SerialNode sn : mapset.values()) {
            sn.SerialNext();
        }
    }

    private void PreviewPrev() {
        for (SerialNode sn : mapset.values()) {
            sn.SerialPrev();
        }
    }
}
