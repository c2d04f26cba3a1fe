/*
 * Keeps a keyword-to-weight map in memory and persists it as a text file with one key:value line
 * per entry. getKeyMap loads the file lazily on first use and caches the map, setKeyMap replaces
 * the cached map and rewrites the file, and storeMap and loadMap do the raw writing and parsing.
 * Values are written as integers, so fractional weights lose their fraction over a store and load
 * cycle.
 */
package ai.dao.keywords;

import ai.bp.IGraph;
import ai.eigens.AiGlobalEigens;
import ai.exception.StoreException;
import ai.utils.eigens.MapGraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通过文件来存储地图信息
 */
public class KeywordsGraph extends MapGraph implements IGraph<Double> {
	
	/* 调试标志 */
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;

	/* 全局调试等级 */
	static {
		// Higher levels enable every lower flag, e.g. level 2 turns on _DEBUG_1 and _DEBUG_2 but
		// not _DEBUG_3.
		if(AiGlobalEigens._DEBUG_LEVEL>=3) _DEBUG_3 = true;
		if(AiGlobalEigens._DEBUG_LEVEL>=2) _DEBUG_2 = true;
		if(AiGlobalEigens._DEBUG_LEVEL>=1) _DEBUG_1 = true;
	}

	/*
	 * 键，权重的写入格式
	 */
	private static final String _SEPARATOR = ":";  //分割标记
	private static final String _FORMAT = "#####0.00000";  //浮点精度
	
	/**
	 * Filled lazily by getKeyMap and handed to callers by reference.
	 */
	private Map<String, Double> _m_key_map = null;  //内存中的键地图
	
	/* 地图文件名 */
	private String _MAP_FILE = MAP_FILE_KEYWD;  //地图文件路径
	
	/* 初始化 */
	public KeywordsGraph() { _MAP_FILE = MAP_FILE_KEYWD; }  //默认文件
	public KeywordsGraph(String mapFile) { _MAP_FILE = mapFile; }  //指定文件

	
	/**
	 * Overwrites mapFile; intValue truncates toward zero, so 3.75 is written as "3" and -1.5 as
	 * "-1". A null weight throws NullPointerException, which is not wrapped in StoreException.
	 */
	public boolean storeMap(Map<String, Double> map, String mapFile) throws StoreException {
		boolean result = false;
		
		File file = new File(mapFile);
		
		Iterator<Map.Entry<String, Double>> iter = map.entrySet().iterator();
		FileWriter fw = null;
		try {
			fw = new FileWriter(file, false);  //不进行文件的追加
			
			while(iter.hasNext()) {
				String map_data_line = "";
				
				Map.Entry<String, Double> entry = iter.next();
				map_data_line += entry.getKey();
				
				map_data_line += _SEPARATOR;  //加入分割符
				
				Double value = entry.getValue();
				map_data_line += value.intValue();  //只写入整数部分
				
				map_data_line += "\n";  //换行
				
				fw.write(map_data_line);
			}
			
			/* 写入成功 */
			result = true;
		} catch (IOException e) {
			result = false;
			if(_DEBUG_2) System.out.println("FileWriter in KeywordsGraph when writting data!");
			throw new StoreException(e);
		} finally {
			try {
				if(fw!=null) fw.close();
			} catch (IOException e) {
				if(_DEBUG_1) System.out.println("FileWriter in KeywordsGraph when closing file!");
				throw new StoreException(e);
			}
		}
		
		return result;
	}

	/**
	 * 接收一份完整的新地图
	 * 要求首先从外部进行地图的修改
	 */
	public boolean setKeyMap(Map<String, Double> map) {
		boolean result = false;
		
		// The cache is replaced before the write, so it holds the new map even when storing fails
		// and false is returned.
		_m_key_map = map;
		
		/* I、将地图写入文件 */
		try {
			result = storeMap(map, _MAP_FILE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public Map<String, Double> getKeyMap() {
		// A missing file makes loadMap return false and an empty map is cached; an exception
		// leaves the cache null, so the next call reads the file again.
		if(_m_key_map==null) {
			_m_key_map = new ConcurrentHashMap<String, Double>();
			
			try {
				if(!loadMap(_m_key_map, _MAP_FILE)) {
					_m_key_map.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
				_m_key_map = null;  //未读完的地图不缓存
			}
		}
		
		Map<String, Double> result = _m_key_map;  //注意：传递地址是危险的！
		
		return result;
	}

	public boolean loadMap(Map<String, Double> map, String mapFile) throws StoreException {
		boolean result = false;
		FileReader fr = null;
		BufferedReader br = null;
		
		try {
			fr = new FileReader(mapFile);
			br = new BufferedReader(fr);
			
			String s = null;
			while((s = br.readLine())!=null) {
				// For example "a:b:7" gives key "a:b" and weight 7.0; a value that is not a number
				// throws NumberFormatException, which passes through uncaught.
				int at = s.lastIndexOf(_SEPARATOR);  //键中可含分割符
				if(at<0) continue;  //跳过空行等无分割符的行
				String k = s.substring(0, at);
				String v = s.substring(at+1);
				double value = Double.parseDouble(v);  //字符串转换为浮点值
				map.put(k, value);  //写入地图
			}
			
			/* 读取成功 */
			result = true;
		} catch (FileNotFoundException e) {
			// A missing file returns false without throwing.
			if(_DEBUG_1) System.out.println("[Landing]File " + _MAP_FILE +" not found, will use data from memory!");
		} catch (IOException e) {
			result = false;
			if(_DEBUG_2) System.out.println("FileReader in KeywordsGraph when reading data!");
			throw new StoreException(e);
		} finally {
			try {
				if(br!=null) br.close();
				if(fr!=null) fr.close();
			} catch (IOException e) {
				if(_DEBUG_1) System.out.println("FileReader in KeywordsGraph when closing file!");
				throw new StoreException(e);
			}
		}
		
		return result;
	}

}
