/*
 * Finds which libraries with known CVEs are used by the process items in a repository, and writes
 * the findings as a CSV report. loadCVEData parses a CVE index CSV into CVEData records; the index
 * comes from a local path, an http(s) URL or a resource in a bundle. filterCVEData narrows the
 * records to a range of patch versions. detect walks a project's process items and expands each
 * one into its subjob processes and main process. It matches the Maven GAVs of the modules each
 * process needs against the records, producing ImpactedItem objects that writeReport prints ahead
 * of any rows already in the report file. Results for each process are kept in the shared
 * CVEProcessCache singleton, keyed by process id, until clearCache empties it.
 */
package org.talend.core.tis.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.components.IMultipleComponentItem;
import org.talend.core.model.components.IMultipleComponentManager;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.service.IDetectCVEService;
import org.talend.core.service.IESBStandaloneMicroService;
import org.talend.core.ui.IInstalledPatchService;
import org.talend.designer.core.IDesignerCoreService;
import org.talend.designer.core.utils.JavaProcessUtil;
import org.talend.designer.runprocess.java.JavaProcessorUtilities;
import org.talend.librariesmanager.model.ModulesNeededProvider;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;

/**
 * Holds no instance state; every field is a static constant, so the only state shared between
 * calls is the process cache.
 */
public class DetectCVEService implements IDetectCVEService {

	private static final Logger LOGGER = LoggerFactory.getLogger(DetectCVEService.class);

	/**
	 * Bundle and relative path searched by loadCVEData when no index file is given.
	 */
	private static final String CVE_INDEX_BUNDLE = "org.talend.cveindex";

	private static final String CVE_INDEX_PATH_DEFAULT = "resources/cveindex.csv";

	/**
	 * Component label for modules not tied to any node; findImpactedItem also uses it as the
	 * component name that the fixed and removed rules must list.
	 */
	private static final String CVE_INDEX_COMPONENT_SYSTEM_ROUTINE = "SystemRoutine";

	/**
	 * Removed and Added are read from the status column of the index, while NotFixed and Upgraded
	 * are also assigned during detection.
	 */
	private static final String STATUS_FIELD_REMOVED = "Removed";

	private static final String STATUS_FIELD_ADDED = "Added";

	public static final String STATUS_FIELD_NOT_FIXED = "NotFixed";

	public static final String STATUS_FIELD_UPGRADED = "Upgraded";

	/**
	 * When a node of this component loads a newer version of a vulnerable artifact, the matching
	 * item's base jar is marked as not loaded.
	 */
	private static final String COMPONENT_LOAD_LIBRARY = "tLibraryLoad";

	/**
	 * Call this after the CVE data or a process changes: collectCVEDataItems returns any cached
	 * set for a process id without recomputing, whatever records are passed in.
	 */
	public void clearCache() {
		CVEProcessCache.getInstance().clear();
	}

	/**
	 * Columns are read by position in CVE_INDEX_HEADERS: 0 status, 1 patch version, 2 base GAV, 3
	 * new GAV, 4 CVE info, 5 CVSS, 6 used flag, 7 components, 8 distributions, 9 comment. Rows
	 * with empty CVE info are dropped, and any read or parse failure is logged and rethrown as a
	 * RuntimeException.
	 */
	@Override
	public Set<CVEData> loadCVEData(String cveDataFile) {

		Set<CVEData> ret = new HashSet<CVEData>();
		// cveDataFile is not specified, then use it from the bundle
		if (StringUtils.isEmpty(cveDataFile)) {
			// FileLocator.find gives null when the bundle has no such entry; toFileURL then turns
			// a bundle URL into a file URL, so getFile yields a filesystem path.
			URL cvedataURL = FileLocator.find(Platform.getBundle(CVE_INDEX_BUNDLE), new Path(CVE_INDEX_PATH_DEFAULT), null);
			// try to get absolute path
			if (cvedataURL != null) {
				try {
					// On failure the error is only logged and the unresolved bundle URL is kept
					// for the checks below.
					cvedataURL = FileLocator.toFileURL(cvedataURL);
				} catch (IOException e) {
					ExceptionHandler.process(e);
				}
			}

			// if not found in fragment, then give an exception
			if (cvedataURL == null || StringUtils.isEmpty(cvedataURL.getFile())) {
				// Logged first and then thrown, so callers still receive the failure.
				IllegalArgumentException ex = new IllegalArgumentException("cveDataFile is required!");
				ExceptionHandler.process(ex);
				throw ex;
			}

			cveDataFile = cvedataURL.getFile();
		}

		InputStream is = null;
		try {

			if (StringUtils.startsWithIgnoreCase(cveDataFile, "http://")
					|| StringUtils.startsWithIgnoreCase(cveDataFile, "https://")) {

				URL u = new URL(cveDataFile);
				is = u.openStream();

			} else {
				is = new FileInputStream((new File(cveDataFile)));
			}

			// The header comes from CVE_INDEX_HEADERS rather than the file, so the file's columns
			// must follow that order; its first line is skipped as the header row.
			final CSVFormat format = CSVFormat.Builder.create().setHeader(CVE_INDEX_HEADERS).setSkipHeaderRecord(true).build();

			// This reader uses the platform default charset, unlike loadReport, which reads UTF-8.
			try (InputStreamReader reader = new InputStreamReader(is);
					CSVParser parser = new CSVParser(reader, format);) {
				List<CSVRecord> records = parser.getRecords();
				LOGGER.info("cveData is loaded from file: " + cveDataFile + ", number of records: " + records.size());

				for (CSVRecord rec : records) {
					// filter out unknown record
					if (StringUtils.isEmpty(rec.get(CVE_INDEX_HEADERS[4]))) {
						continue;
					}

					CVEData cd = new CVEData();
					JarInfo baseJar = null;
					JarInfo newJar = null;
					if (!StringUtils.isEmpty(rec.get(CVE_INDEX_HEADERS[2]))) {
						baseJar = new JarInfo();
						GAV baseGAV = GAV.parseFromGAV(rec.get(CVE_INDEX_HEADERS[2]));
						baseJar.setGav(baseGAV);
						baseJar.setCVEInfo(rec.get(CVE_INDEX_HEADERS[4]));
						baseJar.setCVSS(rec.get(CVE_INDEX_HEADERS[5]));
						baseJar.setComponents(rec.get(CVE_INDEX_HEADERS[7]));
						baseJar.setDistributions(rec.get(CVE_INDEX_HEADERS[8]));
						cd.setBaseJar(baseJar);
					}
					if (!StringUtils.isEmpty(rec.get(CVE_INDEX_HEADERS[3]))) {
						newJar = new JarInfo();
						GAV newGAV = GAV.parseFromGAV(rec.get(CVE_INDEX_HEADERS[3]));
						newJar.setGav(newGAV);
						if (cd.getBaseJar() == null) {
							newJar.setCVEInfo(rec.get(CVE_INDEX_HEADERS[4]));
							newJar.setCVSS(rec.get(CVE_INDEX_HEADERS[5]));
							newJar.setComponents(rec.get(CVE_INDEX_HEADERS[7]));
							newJar.setDistributions(rec.get(CVE_INDEX_HEADERS[8]));
						}
						cd.setNewJar(newJar);
					}

					cd.setPatchVersion(rec.get(CVE_INDEX_HEADERS[1]));
					cd.setStatus(rec.get(CVE_INDEX_HEADERS[0]));
					cd.setComment(rec.get(CVE_INDEX_HEADERS[9]));
					// Boolean.valueOf yields true only for "true" in any case; an empty cell or
					// "yes" gives false.
					cd.setUsedByTalend(Boolean.valueOf(rec.get(CVE_INDEX_HEADERS[6])));
					// Rows that compare equal as CVEData collapse into one entry in this set.
					ret.add(cd);
				}

			}
		} catch (Exception e) {
			ExceptionHandler.process(e);
			throw new RuntimeException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					ExceptionHandler.process(e);
				}
			}
		}

		LOGGER.info("loadCVEData, size: " + ret.size());

		return ret;
	}

	/**
	 * Keeps records whose patch version lies in (from, to]; an empty bound is not checked. From is
	 * also inclusive when it equals the latest installed patch version. Records with no patch
	 * version are kept exactly when includeNotFixed is true, whatever the bounds. Example with
	 * from=A, to=C: records at B and C stay, A stays only if A is installed, and an empty one
	 * stays only with includeNotFixed. Null or empty input is returned as the same instance.
	 */
	@Override
	public Set<CVEData> filterCVEData(Set<CVEData> datas, String patchVersionFrom, String patchVersionTo,
			boolean includeNotFixed) {

		if (datas == null || datas.isEmpty()) {
			return datas;
		}

		LOGGER.info("filterCVEData, size input: " + datas.size()
				+ ", patchVersionFrom: " + patchVersionFrom + ", patchVersionTo: " + patchVersionTo
				+ ", includeNotFixed: " + includeNotFixed);

		PatchVersion fv = new PatchVersion(patchVersionFrom);
		PatchVersion tv = new PatchVersion(patchVersionTo);

		// the from version itself is included when it is the latest installed patch
		final boolean[] allowFromVersion = new boolean[1];
		IInstalledPatchService installedPatchService = IInstalledPatchService.get();
		if (installedPatchService != null) {
			String currentVersion = installedPatchService.getLatestInstalledVersion(true);
			if (StringUtils.isNotBlank(currentVersion) && currentVersion.equals(patchVersionFrom)) {
				allowFromVersion[0] = true;
			}
		}

		Set<CVEData> filteredData = datas.stream().filter(cd -> {
			boolean ret = true;

			if (!StringUtils.isEmpty(fv.getVersion())) {
				ret = ret && !StringUtils.isEmpty(cd.getPatchVersion().getVersion())
						&& (cd.getPatchVersion().compareTo(fv) > 0 || (allowFromVersion[0] && cd.getPatchVersion().compareTo(fv) == 0)
								);
			}

			if (!StringUtils.isEmpty(tv.getVersion())) {
				ret = ret && !StringUtils.isEmpty(cd.getPatchVersion().getVersion())
						&& cd.getPatchVersion().compareTo(tv) <= 0;
			}

			// This overrides both range checks, so records that are not fixed ignore the bounds
			// entirely.
			if (StringUtils.isEmpty(cd.getPatchVersion().getVersion())) {
				ret = includeNotFixed;
			}

			return ret;
		}).collect(Collectors.toSet());

		LOGGER.info("filterCVEData, size output: " + filteredData.size());

		return filteredData;
	}

	/**
	 * Loads every repository object of the types from getTypes, then runs the item-level detect on
	 * each. A type that fails to load, or an item that throws, is logged and skipped. Duplicate
	 * results are dropped by ImpactedItem equality, and the project name is set only on items
	 * actually added.
	 */
	@Override
	public List<ImpactedItem> detect(Project prj, Set<CVEData> datas, boolean includeNotFixed) {
		List<ImpactedItem> ret = new ArrayList<ImpactedItem>();

		LOGGER.info("detect, started for project: " + prj.getLabel());
		// Requires IRepositoryService to be registered, because its result is used without a null
		// check.
		IRepositoryService service = GlobalServiceRegister.getDefault().getService(IRepositoryService.class);

		IProxyRepositoryFactory factory = service.getProxyRepositoryFactory();

		Set<IRepositoryViewObject> rvos = new HashSet<IRepositoryViewObject>();
		List<ERepositoryObjectType> allTypes = getTypes();
		allTypes.forEach(t -> {
			try {
				rvos.addAll(factory.getAll(prj, t, false, false));
			} catch (PersistenceException e) {
				ExceptionHandler.process(e);
			}
		});

		if (rvos.isEmpty()) {
			return ret;
		}

		rvos.forEach(eo -> {

			// Without a property there is no item to analyse, so the object is skipped with a
			// warning.
			if (eo.getProperty() == null) {
				LOGGER.warn(eo.toString() + ", property is null!");
				return;
			}

			Item item = eo.getProperty().getItem();

			try {
				ImpactedItem idi = detect(item, datas, includeNotFixed);
				if (idi != null && !ret.contains(idi)) {
					idi.setProjectName(prj.getLabel());
					ret.add(idi);
				}
			} catch (Exception e) {
				ExceptionHandler.process(e);
			}

		});
		LOGGER.info("detect, ended for project: " + prj.getLabel());

		return ret;
	}

	/**
	 * Returns null for items that are not processes, or when no CVE items remain. The item must
	 * have a property, since its display name is logged before the type check. When
	 * includeNotFixed is false, every NotFixed item is dropped, including those given that status
	 * during collection.
	 */
	@Override
	public ImpactedItem detect(Item item, Set<CVEData> datas, boolean includeNotFixed) {

		LOGGER.info("detectCVE started for item: " + item.getProperty().getDisplayName()
				+ ", includeNotFixed: " + includeNotFixed);

		if (!(item instanceof ProcessItem)) {
			LOGGER.info("item is not ProcessItem");
			return null;
		}

		Set<CVEDataItem> cveDataItems = new HashSet<CVEDataItem>();

		collectCVEDataItems(datas, cveDataItems, item);

		// filter out not fixed if NO checked
		if (!includeNotFixed) {
			LOGGER.info("detect, filter out not fixed, size before filter: " + cveDataItems.size());
			cveDataItems = cveDataItems.stream()
					.filter(d -> !StringUtils.equals(STATUS_FIELD_NOT_FIXED, d.getCveData().getStatus()))
					.collect(Collectors.toSet());
			LOGGER.info("detect, filter out not fixed, size after filter: " + cveDataItems.size());
		}

		if (cveDataItems.isEmpty()) {
			LOGGER.info("detect, no CVEs impacted for item: " + item.getProperty().getDisplayName());
			return null;
		}

		// The item type is dereferenced directly, so any ProcessItem reaching here must map to a
		// repository type.
		ERepositoryObjectType itemType = ERepositoryObjectType.getItemType(item);

		ImpactedItem idi = new ImpactedItem();
		idi.setId(item.getProperty().getId());
		idi.setName(item.getProperty().getDisplayName());
		idi.setType(itemType.getType());
		idi.addAllCVEDataItem(cveDataItems);

		LOGGER.info("detectCVE finished for item: " + item.getProperty().getDisplayName()
				+ ", number of cve data items: " + cveDataItems.size());

		return idi;
	}

	/**
	 * A null file defaults to cve_report.csv in the working directory, and missing parent
	 * directories are created. The header is printed first, then rows for the new items, then the
	 * rows already in the file. Rows accumulate across runs with no duplicate check.
	 */
	@Override
	public void writeReport(List<ImpactedItem> impactedItems, File reportFile) {

		if (reportFile == null) {
			reportFile = new File("./cve_report.csv");
		}


		if (reportFile.getParentFile() != null && !reportFile.getParentFile().exists()) {
			reportFile.getParentFile().mkdirs();
		}

		// existing records are appended after the new ones
		List<CSVRecord> existingRecords = loadReport(reportFile);

		final CSVFormat format = CSVFormat.Builder.create().setHeader(CVE_REPORT_HEADERS).build();

		try (final CSVPrinter printer = new CSVPrinter(new FileWriter(reportFile, Charset.forName("UTF-8")), format)) {

			for (ImpactedItem idi : impactedItems) {
				List<Object[]> records = getReportRecords(idi);
				records.forEach(r -> {
					try {
						printer.printRecord(r);
					} catch (IOException e) {
						// The unchecked wrapper lets the IOException leave the lambda; the outer
						// catch logs it and rethrows it as a RuntimeException.
						throw new UncheckedIOException(e);
					}
				});
				LOGGER.info("wrote report records, number of records: " + records.size());
			}

			if (existingRecords != null && !existingRecords.isEmpty()) {
				existingRecords.forEach(r -> {
					try {
						// CSVRecord is Iterable, so each old row is reprinted value by value in
						// its original column order.
						printer.printRecord(r);
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				});
				LOGGER.info("wrote existing records, number of records: " + existingRecords.size());
			}

			LOGGER.info("CVE report is persisted to file: " + reportFile);
		} catch (Exception e) {
			ExceptionHandler.process(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null rather than an empty list when the file is missing or cannot be parsed. The
	 * first line is skipped as the header, and columns are named by CVE_REPORT_HEADERS.
	 */
	@Override
	public List<CSVRecord> loadReport(File reportFile) {

		if (reportFile == null || !reportFile.exists()) {
			LOGGER.info("reportFile is null or not exist: " + reportFile);
			return null;
		}

		final CSVFormat format = CSVFormat.Builder.create().setHeader(CVE_REPORT_HEADERS).setSkipHeaderRecord(true)
				.build();

		try (CSVParser parser = CSVParser.parse(reportFile, Charset.forName("UTF-8"), format)) {
			List<CSVRecord> records = parser.getRecords();
			LOGGER.info("loaded report records, number of records: " + records.size());
			return records;
		} catch (Exception e) {
			ExceptionHandler.process(e);
		}

		return null;
	}

	/**
	 * Builds one row per CVE item of the impacted item: status, patch version, project, type, id,
	 * name, base GAV, new GAV, used flag, CVE info, CVSS, components and comment. The row is sized
	 * by CVE_REPORT_HEADERS, so that array needs at least thirteen entries.
	 */
	private List<Object[]> getReportRecords(ImpactedItem idi) {
		List<Object[]> ret = new ArrayList<Object[]>();
		Set<CVEDataItem> cdis = idi.getCVEDataItems();
		for (CVEDataItem cdi : cdis) {
			String[] colums = new String[CVE_REPORT_HEADERS.length];
			colums[0] = cdi.getCveData().getStatus();
			colums[1] = cdi.getCveData().getPatchVersion().getVersion();
			colums[2] = idi.getProjectName();
			colums[3] = idi.getType();
			colums[4] = idi.getId();
			colums[5] = idi.getName();
			colums[6] = cdi.getCveData().getBaseJar() == null ? ""
					: cdi.getCveData().getBaseJar().getGav().getGAVString();
			colums[7] = cdi.getCveData().getNewJar() == null ?
					""
					: cdi.getCveData().getNewJar().getGav().getGAVString();
			colums[8] = String.valueOf(cdi.getCveData().isUsedByTalend());
			// CVE info and CVSS are read from the same jar that loadCVEData stored them on: the
			// base jar, or the new jar when there is no base jar.
			colums[9] = cdi.getCveData().getBaseJar() == null ?
					cdi.getCveData().getNewJar().getCVEInfo()
					: cdi.getCveData().getBaseJar().getCVEInfo();
			colums[10] = cdi.getCveData().getBaseJar() == null ?
					cdi.getCveData().getNewJar().getCVSS()
					: cdi.getCveData().getBaseJar().getCVSS();
			// Components are joined with a comma in their iteration order, for example
			// "tFileInput,SystemRoutine"; the printer quotes a field that contains commas.
			colums[11] = String.join(",", cdi.getItemComponents());
			colums[12] = cdi.getCveData().getComment();

			ret.add(colums);

		}

		LOGGER.info("size of report items for: " + idi.getName() + " is: " + ret.size());

		return ret;
	}

	private List<ERepositoryObjectType> getTypes() {
		List<ERepositoryObjectType> toReturn = new ArrayList<>();
		toReturn.addAll(ERepositoryObjectType.getAllTypesOfBigDataProcess());
		toReturn.add(ERepositoryObjectType.PROCESS);
		// The route types are added only when these constants are non-null.
		if (ERepositoryObjectType.PROCESS_ROUTE != null){
			toReturn.add(ERepositoryObjectType.PROCESS_ROUTE);
		}
		if (ERepositoryObjectType.PROCESS_ROUTELET != null){
			toReturn.add(ERepositoryObjectType.PROCESS_ROUTELET);
		}


		return toReturn;
	}

	/**
	 * For each module and each record, up to three items are added. NotFixed is added when the
	 * module equals the vulnerable jar (the base jar, or the new jar if there is none). A fixed
	 * item is added when the module is the new jar and the base components list SystemRoutine. A
	 * removed item is added for a Removed record with a patch version and no new jar; that test
	 * depends only on the record, so it is rerun for every module.
	 */
	static Set<CVEDataItem> findImpactedItem(Set<CVEData> datas, Collection<ModuleNeeded> mods) {
		Set<CVEDataItem> ret = new HashSet<CVEDataItem>();

		for (ModuleNeeded mod : mods) {
			GAV targetGAV = GAV.parseFromURI(mod.getMavenUri());
			for (CVEData data : datas) {

				if (matchCVEJars(data, targetGAV, mod.getDynamicDistributionVersion())) {
					CVEDataItem cdi = new CVEDataItem();
					cdi.setCveData(data.clone()); // clone it
					cdi.getCveData().setStatus(STATUS_FIELD_NOT_FIXED);
					LOGGER.info("not fixed, cdi added: " + cdi.toString());
					ret.add(cdi);
				}

				if (matchFixedJars(data, targetGAV, CVE_INDEX_COMPONENT_SYSTEM_ROUTINE, null, null)) {
					CVEDataItem cdi = new CVEDataItem();
					cdi.setCveData(data.clone()); // clone it
					LOGGER.info("fixed, cdi added: " + cdi.toString());
					ret.add(cdi);
				}

				if (matchRemovedJars(data.clone(), CVE_INDEX_COMPONENT_SYSTEM_ROUTINE, null, null) ) {
					CVEDataItem cdi = new CVEDataItem();
					cdi.setCveData(data.clone()); // clone it
					LOGGER.info("removed, cdi added: " + cdi.toString());
					ret.add(cdi);
				}

			}
		}

		return ret;
	}

	// match if v is one of elements of csv
	static boolean matchArray(String csv, String v) {

		// Comparison is exact and case-sensitive with no trimming: "tA,tB" matches "tB", but "tA,
		// tB" does not. An empty csv matches only an empty or null value.
		if (StringUtils.isEmpty(csv)) {
			return StringUtils.isEmpty(v);
		}

		String[] arr = csv.split(",");
		for (int i = 0; i < arr.length; i++) {
			if (StringUtils.equals(arr[i], v)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * An empty distribution always matches. A base jar matches on substring, so distributions
	 * "X61" contain "X6", while a new-only jar must list the value as an exact element.
	 */
	static boolean matchDistribution(CVEData data, String palleteType, String distribution) {
		if (StringUtils.isEmpty(distribution)) {
			return true;
		}

		// with a distribution, a jar matches when its distributions contain it;
		// non big data components match any distribution
		boolean matched = ((data.getBaseJar() != null
				&& StringUtils.contains(data.getBaseJar().getDistributions(), distribution))
				|| (data.getBaseJar() == null && data.getNewJar() != null
						&& matchArray(data.getNewJar().getDistributions(), distribution)));
		if (matched) {
			return true;
		}

		// Reaching here means no jar listed the distribution, so false is returned only for big
		// data palettes.
		if (!isBigDataComponent(palleteType)) {
			return true;
		}

		return false;
	}

	/**
	 * The vulnerable jar is the base jar when present, otherwise the new jar, and it must match
	 * the target by GAV equality.
	 */
	static boolean matchCVEJars(CVEData data, GAV targetGAV, String distribution) {
		if ((data.getBaseJar() != null && data.getBaseJar().getGav().equals(targetGAV))
				|| (data.getBaseJar() == null && data.getNewJar() != null
						&& data.getNewJar().getGav().equals(targetGAV))) {
			LOGGER.info("matched not fixed CVE jar: " + targetGAV);
			return true;
		}

		return false;
	}

	/**
	 * A fixed match needs a patch version, a status other than Added, a new jar equal to the
	 * target, and base jar components that list the component name. For example, compName tFoo
	 * with palette DI must appear as "DI/tFoo".
	 */
	static boolean matchFixedJars(CVEData data, GAV targetGAV, String compName, String palleteType, String distribution) {
		if (StringUtils.isEmpty(data.getPatchVersion().getVersion()) || StringUtils.equals(STATUS_FIELD_ADDED, data.getStatus())) {
			return false;
		}
		String comp = getComponentName(compName, palleteType);

		// fixed jars must match the component
		if (data.getNewJar() != null
				&& data.getNewJar().getGav().equals(targetGAV)
				&& (data.getBaseJar() != null && data.getBaseJar().getComponents() != null && matchArray(data.getBaseJar().getComponents(), comp))) {
			LOGGER.info("matched fixed CVE jar: " + targetGAV);
			return true;
		}

		return false;
	}

	/**
	 * This ignores any module GAV and matches a whole record: a nonempty component name, no new
	 * jar, Removed status, a patch version, and base components that list the component name
	 * (palette-prefixed when a palette is given).
	 */
	static boolean matchRemovedJars(CVEData data, String compName, String palleteType, String distribution) {
		String comp = getComponentName(compName, palleteType);

		// removed jars must match the component
		if (!StringUtils.isEmpty(compName)
				&& data.getNewJar() == null
				&& StringUtils.equals(data.getStatus(), STATUS_FIELD_REMOVED) && !StringUtils.isEmpty(data.getPatchVersion().getVersion())
				&& (data.getBaseJar().getComponents() != null && matchArray(data.getBaseJar().getComponents(), comp))) {
			return true;
		}

		return false;
	}

	/**
	 * A name is prefixed only when a palette type is given: ("tFoo", "SPARK") gives "SPARK/tFoo",
	 * while ("tFoo", null) stays "tFoo".
	 */
	static String getComponentName(String compName, String palleteType) {
		String comp = compName;
		if (!StringUtils.isEmpty(palleteType)) {
			comp = palleteType + "/" + compName;
		}
		return comp;
	}

	/**
	 * Analyses one process in stages: a cache check, then job-level modules through
	 * findImpactedItem, then microservice dependencies, then each node's modules, then custom
	 * routine modules, and finally status normalisation. The stages read and change the items
	 * already gathered in cveDataItems, so their order matters. The result is cached under the
	 * process id, and the whole set passed in is cached, so callers must pass a set holding only
	 * this process's items.
	 */
	static void collectCVEDataItems(Set<CVEData> datas, Set<CVEDataItem> cveDataItems, IProcess process, Item item) {

		if (process == null || item == null) {
			return;
		}
		LOGGER.info("collectCVEDataItems, item id: " + process.getId() + ", item name: " + process.getName());

		// first check in cache to speed up calculate
		if (CVEProcessCache.getInstance().contains(process.getId())) {
			Set<CVEDataItem> cdis = CVEProcessCache.getInstance().get(process.getId());
			if (cdis != null && !cdis.isEmpty()) {
				cveDataItems.addAll(cdis);
			}
			return;
		}

		Set<ModuleNeeded> jobMods = JavaProcessorUtilities.getNeededModulesForProcess(process, 66);
		Set<CVEDataItem> jobCVEDatas = findImpactedItem(datas, jobMods);
		if (!jobCVEDatas.isEmpty()) {
			LOGGER.info("collectCVEDataItems, jobCVEDatas size: " + jobCVEDatas.size());
			cveDataItems.addAll(jobCVEDatas);
		}

		// Only the exact value ROUTE_STANDALONE_MICROSERVICE triggers the microservice stage; the
		// stage also requires that service to be registered.
		Object buildType = item.getProperty().getAdditionalProperties().get("BUILD_TYPE");
		LOGGER.info("collectCVEDataItems, buildType: " + buildType);

		/* microservice build type starts*/
		if (buildType != null && buildType.equals("ROUTE_STANDALONE_MICROSERVICE")) {
			if (GlobalServiceRegister.getDefault().isServiceRegistered(IESBStandaloneMicroService.class)) {
				IESBStandaloneMicroService microService = GlobalServiceRegister.getDefault()
						.getService(IESBStandaloneMicroService.class);
				List<String> mvnUris = microService.getExternalizedDependencies();
				// all microservice mods (mvnUris) are externalized
				String compName = "tMicroservice";
				// Fixed and removed rules here use "<DI category name>/tMicroservice", so the base
				// components in the index must list the name in that form.
				String palleteType = ComponentCategory.CATEGORY_4_DI.getName();
				for (String mvnUri : mvnUris) {
					GAV gav = GAV.parseFromURI(mvnUri);

					datas.forEach(d -> {
						if (matchFixedJars(d, gav, compName, palleteType, null) || matchRemovedJars(d, compName, palleteType,
								null)) {
							CVEDataItem cdi = new CVEDataItem();
							cdi.setCveData(d.clone());
							cdi.addItemComponent(compName);
							cveDataItems.add(cdi);
						}
					});

				}

				// The second pass tags every item gathered so far, including job-level NotFixed
				// ones, whose vulnerable jar equals an externalized dependency.
				for (String mvnUri : mvnUris) {
					GAV gav = GAV.parseFromURI(mvnUri);
					for (CVEDataItem cdi : cveDataItems) {
						if (matchCVEJars(cdi.getCveData(), gav, null)) {
							cdi.addItemComponent(compName);
						}
					}
				}


			}
			LOGGER.info("collectCVEDataItems,microServiceCVEDatas size: " + cveDataItems.size());
		}
		/* microservice build type ends*/

		List<INode> nodes;
		List<? extends INode> generatedNodes = process.getGeneratingNodes();
		List<? extends INode> graphicalNodes = process.getGraphicalNodes();
		nodes = new ArrayList<INode>();
		nodes.addAll(graphicalNodes);
		Set<String> nestedComponents = new HashSet<String>();

		// Components listed by a non-lookup multiple-component manager on a graphical node are
		// collected by name, so that their generated nodes are excluded below.
		for (INode node : graphicalNodes) {
			final List<IMultipleComponentManager> mgrs = node.getComponent().getMultipleComponentManagers();
			for (IMultipleComponentManager mgr : mgrs) {
				if (!mgr.isLookupMode()) {
					for (IMultipleComponentItem multipleComponentItem : mgr.getItemList()) {
						nestedComponents.add(multipleComponentItem.getComponent());
					}
				}
			}
		}


		// Generated nodes without a component are kept; the others are kept only when their
		// display name is not one of those listed components.
		generatedNodes = generatedNodes.stream().filter(n -> n.getComponent() == null || !nestedComponents.contains(n.getComponent().getDisplayName()))
				.collect(Collectors.toList());
		nodes.addAll(generatedNodes);

		if (nodes != null) {
			for (INode node : nodes) {
				IComponent comp = node.getComponent();
				String compName = comp == null ? null : comp.getDisplayName();

				// debug only
				ExceptionHandler.logDebug("node: " + node.getElementName() + ",comp: "
						+ (comp == null ? "" : comp.getName()) + ", pallete type: "
						+ (comp == null ? "" : comp.getPaletteType()) + ", isloaded: " + (comp == null ? "" : comp.isLoaded()));

				// Gathers modules the user chose in MODULE_LIST parameters, either a single string
				// or a list, and in TABLE parameters; these modules only adjust existing items and
				// never create new ones.
				List<ModuleNeeded> modulesLoadedInTable = new ArrayList<ModuleNeeded>();
				for (Iterator<?> iter = node.getElementParameters().iterator(); iter.hasNext();) {
					IElementParameter curParam = (IElementParameter) iter.next();
					if (curParam.getFieldType() == null) {
						continue;
					}

					if (curParam.getFieldType().equals(EParameterFieldType.MODULE_LIST)) {
						Object curParamValue = curParam.getValue();
						if (curParamValue != null) {
							if (curParamValue instanceof String) {
								if (StringUtils.isNotEmpty((String) curParamValue)) {
									modulesLoadedInTable.add(JavaProcessUtil.getModuleValue(process, (String) curParamValue));
								}
							} else if (curParamValue instanceof List) {
								JavaProcessUtil.getModulesInTable(process, curParam, modulesLoadedInTable);
							}
						}
					} else if (curParam.getFieldType() == EParameterFieldType.TABLE) {
						JavaProcessUtil.getModulesInTable(process, curParam, modulesLoadedInTable);
					}

				}

				Set<ModuleNeeded> mods = JavaProcessUtil.getNeededModules(node, 1);
				ExceptionHandler.logDebug("node: " + compName + ", mods: " + mods.toString());
				for (ModuleNeeded mod : mods) {
					GAV gav = GAV.parseFromURI(mod.getMavenUri());

					ExceptionHandler.logDebug("gav: " + gav + ",mod uri: " + mod.getMavenUri()
							+ ", dis: " + mod.getDynamicDistributionVersion());

					// A node without a component adds nothing here, because the fixed and removed
					// rules need its name and palette.
					datas.forEach(d -> {
						if (comp != null && (matchFixedJars(d, gav, compName, comp.getPaletteType(),
								mod.getDynamicDistributionVersion())
								|| matchRemovedJars(d, compName, comp.getPaletteType(),
										mod.getDynamicDistributionVersion()))) {
							CVEDataItem cdi = new CVEDataItem();
							cdi.setCveData(d.clone());
							cdi.addItemComponent(compName);
							cveDataItems.add(cdi);
						}
					});
				}

				modulesLoadedInTable.forEach(m -> {
					GAV gav = GAV.parseFromURI(m.getMavenUri());
					for (CVEDataItem cdi : cveDataItems) {
						if (comp != null && matchFixedJars(cdi.getCveData(), gav, compName, comp.getPaletteType(),
								m.getDynamicDistributionVersion())) {
							cdi.getCveData().getBaseJar().setLoadedByTalend(false);
							LOGGER.info("refined module base gav: " + cdi.getCveData().getBaseJar().getGav()
									+ ", loaded in module list or driver");
						}
					}
				});

				// refine not fixed cdi
				for (ModuleNeeded mod : mods) {
					GAV gav = GAV.parseFromURI(mod.getMavenUri());
					for (CVEDataItem cdi : cveDataItems) {
						// Items created by findImpactedItem carry no component, so every node
						// whose module equals the vulnerable jar is recorded as a user of it.
						if (matchCVEJars(cdi.getCveData(), gav, mod.getDynamicDistributionVersion()) && compName != null) {
							cdi.addItemComponent(compName);
						}
					}
				}

				// find those cveDataItem that has loaded by tLibraryLoad
				if (comp != null && StringUtils.equals(comp.getName(), COMPONENT_LOAD_LIBRARY)) {
					// Matches on group and artifact only, in any version: if new jar g:a:2.0 is
					// listed and tLibraryLoad loads g:a:1.0, the base jar is marked not loaded.
					for (ModuleNeeded mod : mods) {
						GAV gav = GAV.parseFromURI(mod.getMavenUri());
						for (CVEDataItem cdi : cveDataItems) {
							if ((cdi.getCveData().getBaseJar() != null && cdi.getCveData().getBaseJar().isLoadedByTalend())
									&& (cdi.getCveData().getNewJar() != null && StringUtils.equals(gav.getGA(),
											cdi.getCveData().getNewJar().getGav().getGA()))) {
								LOGGER.info("refined module gav: " + cdi.getCveData().getBaseJar().getGav()
										+ ", loaded by tLibraryLoad, new version of gav: "
										+ gav);
								cdi.getCveData().getBaseJar().setLoadedByTalend(false);
							}
						}
					}
				}

			}
			// for checking system routines
			Set<ModuleNeeded> systemRoutineMods = ModulesNeededProvider.getSystemRunningModules();
			// Code modules that are not system running modules, and for routes not route or bean
			// modules either, are treated as user routine jars.
			Set<ModuleNeeded> codesMods = ModulesNeededProvider.getCodesModulesNeededForProcess((ProcessItem) item, process,
					true);
			codesMods.removeAll(systemRoutineMods);
			// routes also leave out the modules needed for routes and beans
			if (ComponentCategory.CATEGORY_4_CAMEL.getName().equals(process.getComponentsType())) {
				List<ModuleNeeded> modsForRoutes = ModulesNeededProvider.getModulesNeededForRoutes();
				List<ModuleNeeded> modsForBeans = ModulesNeededProvider.getModulesNeededForBeans();
				codesMods.removeAll(modsForRoutes);
				codesMods.removeAll(modsForBeans);
			}
			if (codesMods != null && !codesMods.isEmpty()) {
				// Each routine module equal to a vulnerable jar adds a NotFixed copy with its jar
				// marked not loaded, under a fixed component label.
				codesMods.forEach(mod -> {
					GAV gav = GAV.parseFromURI(mod.getMavenUri());
					for (CVEData cd : datas) {
						if (matchCVEJars(cd, gav, mod.getDynamicDistributionVersion())) {
							CVEDataItem cdi = new CVEDataItem();
							cdi.setCveData(cd.clone());
							LOGGER.info("refined module gav: " + cdi.toString()
									+ ", loaded by custom routine or custom routineJars");
							if (cdi.getCveData().getBaseJar() != null) {
								cdi.getCveData().getBaseJar().setLoadedByTalend(false);
							} else if (cdi.getCveData().getNewJar() != null) {
								cdi.getCveData().getNewJar().setLoadedByTalend(false);
							}
							cdi.getCveData().setStatus(STATUS_FIELD_NOT_FIXED);
							cdi.addItemComponent("user routine or custom routine jars");
							cveDataItems.add(cdi);
						}
					}
				});
			}

			// set SystemRoutine
			for (CVEDataItem cdi : cveDataItems) {
				// Items that no node or routine claimed get the SystemRoutine label, so every
				// report row has a component.
				if (cdi.getItemComponents().isEmpty()) {
					LOGGER.info("refined module gav: " + cdi.toString() + ", loaded by studio");
					cdi.addItemComponent(CVE_INDEX_COMPONENT_SYSTEM_ROUTINE);
				}

				// added jars and jars not loaded by Talend are not fixed
				if (StringUtils.equals(STATUS_FIELD_ADDED, cdi.getCveData().getStatus()) || (((cdi.getCveData().getBaseJar() == null && cdi.getCveData().getNewJar() != null)
						&& !cdi.getCveData().getNewJar().isLoadedByTalend()) || ((cdi.getCveData().getBaseJar() != null)
								&& !cdi.getCveData().getBaseJar().isLoadedByTalend()))) {
					cdi.getCveData().setStatus(STATUS_FIELD_NOT_FIXED);
				}
			}

			// refine removed cdi. If the cdi exist in cdis(has not fixed cdi),
			// then set fixed to not fixed. this case is that studio upgrade the version of library and customers didn't
			// delete the routine jars
			for (CVEDataItem cdiFixed : cveDataItems) {
				if (StringUtils.equals(STATUS_FIELD_NOT_FIXED, cdiFixed.getCveData().getStatus())) {
					continue;
				}
				// A fixed item is downgraded when any NotFixed item has the same vulnerable GAV;
				// statuses are read as they change, so a later pass can see earlier downgrades.
				for (CVEDataItem cdi : cveDataItems) {
					if (StringUtils.equals(STATUS_FIELD_NOT_FIXED, cdi.getCveData().getStatus())
							&& isGAVEqual(cdiFixed, cdi)) {
						cdiFixed.getCveData().setStatus(STATUS_FIELD_NOT_FIXED);
					}
				}

				// A job module equal to the base GAV makes the item NotFixed. A job module with
				// the same group and artifact turns a Removed item into Upgraded, with that module
				// as its new jar. For example, base g:a:1.0 Removed plus job module g:a:1.2 gives
				// Upgraded with new jar g:a:1.2. Once Upgraded, a later same-artifact module no
				// longer matches the Removed test.
				if (jobMods != null) {
					for (ModuleNeeded mod : jobMods) {
						GAV gav = GAV.parseFromURI(mod.getMavenUri());
						if (gav.equals(cdiFixed.getCveData().getBaseJar().getGav())) {
							cdiFixed.getCveData().setStatus(STATUS_FIELD_NOT_FIXED);
						} else if (StringUtils.equals(gav.getGA(), cdiFixed.getCveData().getBaseJar().getGav().getGA())
								&& StringUtils.equals(STATUS_FIELD_REMOVED, cdiFixed.getCveData().getStatus())) {
							cdiFixed.getCveData().setStatus(STATUS_FIELD_UPGRADED);
							JarInfo newJar = new JarInfo();
							newJar.setGav(gav);
							cdiFixed.getCveData().setNewJar(newJar);
						}
					}

				}
			}

			// Cached only after every stage, so a later cache hit returns the final statuses and
			// components.
			CVEProcessCache.getInstance().addAll(process.getId(), cveDataItems);

		}// nodes

	}

	/**
	 * Expands the item into its subjob processes and its main process, and analyses each one into
	 * a fresh set before merging it into the output. A fresh set is needed because the per-process
	 * method caches the whole set it is given. The item must have a property, since it is logged
	 * before the type check.
	 */
	static void collectCVEDataItems(Set<CVEData> datas, Set<CVEDataItem> cveDataItems, Item item) {

		LOGGER.info("collectCVEDataItems, item id: " + item.getProperty().getId() + ", item name: " + item.getProperty().getDisplayName());

		if (!(item instanceof ProcessItem)) {
			ExceptionHandler.log("item is not ProcessItem");
			return;
		}

		List<IProcess> allJobProcesses = new ArrayList<>();
		Set<String> searchedProcessIds = new HashSet<>();
		IProcess jobProcess = null;
		IDesignerCoreService service = CorePlugin.getDefault().getDesignerCoreService();
		if (item instanceof ProcessItem) {
			ProcessItem pi = (ProcessItem) item;
			jobProcess = service.getProcessFromItem(pi);
		}
		if (jobProcess != null) {
			// Subjobs are collected first and the main job is added last. Each process is analysed
			// and cached on its own set, which is then added to the output set.
			JavaProcessUtil.getSubJobs(allJobProcesses, jobProcess, searchedProcessIds, 2);
			allJobProcesses.add(jobProcess);
		}

		for (IProcess process : allJobProcesses) {
			Set<CVEDataItem> processCVEDataItems = new HashSet<CVEDataItem>();
			collectCVEDataItems(datas, processCVEDataItems, process, item);
			cveDataItems.addAll(processCVEDataItems);
		}
	}

	/**
	 * Exact, case-sensitive match against four palette names; an empty palette is never big data.
	 */
	static boolean isBigDataComponent(String palleteType) {
		if (StringUtils.isEmpty(palleteType)) {
			return false;
		}

		String[] BD_TYPES = { "MR", "STORM", "SPARK", "SPARKSTREAMING" };

		for (int i = 0; i < BD_TYPES.length; i++) {
			if (StringUtils.equals(palleteType, BD_TYPES[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares the vulnerable GAV of two items, taken from the base jar or else the new jar. Each
	 * item needs at least one jar, and two null GAVs count as equal.
	 */
	static boolean isGAVEqual(CVEDataItem cdi1, CVEDataItem cdi2) {
		GAV gav1 = null;
		if (cdi1.getCveData().getBaseJar() != null) {
			gav1 = cdi1.getCveData().getBaseJar().getGav();
		} else {
			gav1 = cdi1.getCveData().getNewJar().getGav();
		}

		GAV gav2 = null;
		if (cdi2.getCveData().getBaseJar() != null) {
			gav2 = cdi2.getCveData().getBaseJar().getGav();
		} else {
			gav2 = cdi2.getCveData().getNewJar().getGav();
		}

		if (gav1 == null) {
			if (gav2 == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return gav1.equals(gav2);
		}
	}

}
