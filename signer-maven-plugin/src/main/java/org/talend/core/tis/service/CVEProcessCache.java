/*
 * Keeps one shared, process-wide map from a process ID to a set of CVE data items. A read-write
 * lock makes add, addAll, remove and clear run one at a time, while get and contains may run
 * together. Every method that takes an ID ignores a null or empty one.
 */
package org.talend.core.tis.service;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.talend.core.service.IDetectCVEService.CVEDataItem;

public class CVEProcessCache {
	
	/**
	 * Eager singleton; the constructor is private, so getInstance is the only way to reach the
	 * map.
	 */
	private static final CVEProcessCache INSTANCE = new CVEProcessCache();
	
	private Map<String, Set<CVEDataItem>> cache = new HashMap<>();
	
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	
	public static CVEProcessCache getInstance() {
		return INSTANCE;
	}
	
	public void add(String processID, CVEDataItem cdi) {
		if(StringUtils.isEmpty(processID)) {
			return;
		}
		lock.writeLock().lock();
		try{
			Set<CVEDataItem> cachedSet = cache.get(processID);
			if(cachedSet == null) {
				cachedSet = new HashSet<CVEDataItem>();
				cache.put(processID, cachedSet);
			}
			cachedSet.add(cdi);
		}finally {
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Registers the ID even when cdis is null or empty, so contains returns true afterwards and
	 * get returns an empty set rather than null.
	 */
	public void addAll(String processID, Collection<CVEDataItem> cdis) {
		if(StringUtils.isEmpty(processID)) {
			return;
		}
		lock.writeLock().lock();
		try {
			Set<CVEDataItem> cachedSet = cache.get(processID);
			if(cachedSet == null) {
				cachedSet = new HashSet<CVEDataItem>();
				cache.put(processID, cachedSet);
			}
			if(cdis == null || cdis.isEmpty()) {
				return;
			}
			
			cachedSet.addAll(cdis);
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	public void remove(String processID) {
		if(StringUtils.isEmpty(processID)) {
			return;
		}
		
		lock.writeLock().lock();
		try {
			cache.remove(processID);
		}finally {
			lock.writeLock().unlock();
		}
	}
	
	public void clear() {
		lock.writeLock().lock();
		try {
			cache.clear();
		}finally {
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Returns the stored set itself, so later additions for the same ID show up in it; null for an
	 * empty or unknown ID.
	 */
	public Set<CVEDataItem> get(String processID){
		if(StringUtils.isEmpty(processID)) {
			return null;
		}
		lock.readLock().lock();
		try {
			return cache.get(processID);
		}finally {
			lock.readLock().unlock();
		}
	}
	
	public boolean contains(String processID) {
		if(StringUtils.isEmpty(processID)) {
			return false;
		}
		
		lock.readLock().lock();
		try {
			return cache.containsKey(processID);
		}finally {
			lock.readLock().unlock();
		}
		
	}
	
	private CVEProcessCache() {
		
	}

}
