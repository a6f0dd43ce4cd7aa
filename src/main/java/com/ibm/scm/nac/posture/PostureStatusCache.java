package com.ibm.scm.nac.posture;

import com.ibm.scm.common.Client;
import com.ibm.scm.nac.common.PostureItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps the PostureItems keyed by instance id and persists them to a
 * cache file.  Once initialized, this cache can be accessed by a number
 * of threads simultaneously, as all of its public methods are synchronized.
 */


public class PostureStatusCache {
	private Map cache = new TreeMap();
	private File cacheFile;

	public PostureStatusCache(File cacheFile) {
		this.cacheFile = cacheFile;
	}

	/**
	 * Loads existing cache file if one exists.
	 */
	public synchronized void init() throws OptionalDataException, ClassNotFoundException, IOException {
		readCache();
	}

	/**
	 * Puts (or overwrites) a PostureItem of current status data and immediately
	 * persists the cache.
	 * 
	 * @param item information for the Collector
	 * @throws IOException is thrown if there is a problem encoding or storing the cache
	 */
	public synchronized void put(PostureItem item) throws IOException {
		Integer key = item.getInstanceId();
		cache.put(key, item);
		storeCache();
	}

	/**
	 * @param id identifier of a PostureItem
	 * @return posture item associated with the id or null
	 */
	public synchronized PostureItem get(Integer id) {
		return (PostureItem)cache.get(id);
	}

	/**
	 * Updates the cache to contain only the given Set of PostureItem identifiers
	 * 
	 * @param tokeep Set of instance ids to keep
	 * @throws IOException if there is a problem storing the cache
	 */
	public synchronized void update(Set tokeep) throws IOException {
		
		boolean storenow = cache.keySet().retainAll(tokeep);
		if (storenow) {
			storeCache();
		}
	}

	/**
	 * Returns a list of PostureItems active in the cache.
	 */
	public synchronized List getAll() {
		ArrayList list = new ArrayList();
		Iterator iter = cache.keySet().iterator();
		while(iter.hasNext()) {
			list.add(cache.get(iter.next()));
		}
		return list;
	}

	/**
	 * Writes data to the cache file
	 */
	private void storeCache() throws IOException {
		FileOutputStream fos = new FileOutputStream(cacheFile);
		DataOutputStream out = new DataOutputStream(fos);
		try {
			out.writeInt(cache.size());

			Iterator iter = cache.values().iterator();
			PostureItem item;
			while (iter.hasNext()) {
				item = (PostureItem)iter.next();
				byte[] bytes = item.encode();
				out.writeInt(bytes.length);
				out.write(bytes);
			}
		} finally {
			out.flush();
			fos.close();
		}
	}

	/**
	 * Reads the full cache from the cache file if the cache file exists.
	 */
	private void readCache() throws IOException, ClassNotFoundException {
		if (cacheFile.exists() && cacheFile.length() > 0) {
			FileInputStream fis = new FileInputStream(cacheFile);
			DataInputStream in = new DataInputStream(fis);
			try {
				int count = in.readInt();
				int size;
				byte[] b;
				PostureItem item;
				for (int i = 0; i < count; i++) {
					size = in.readInt();
					b = new byte[size];
					in.readFully(b);
					item = PostureItem.getInstance(b);
					cache.put(item.getInstanceId(), item);
				}
			} catch (IOException e) {
				Client.log(e);
				throw e;
			} finally {
				fis.close();
			}
		}
	}
}
