package de.syvalio.graph.plugins.general.util;

import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.et.WufiNoFile;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>CheckUtils</code> provides utilities to check whether calculated
 * results referenced by certain options are available for given data.
 * 
 */
public class CheckUtils {

	private static final Logger logger = LoggerFactory.getLogger(CheckUtils.class);

	/**
	 * Hidden constructor to prevent instantiation / inheritance.
	 */
	private CheckUtils() {
	}

	/**
	 * Checks whether the results referenced by the given options are available
	 * for the provided data.
	 * 
	 * @param data
	 *            the data to check the options against.
	 * @param options
	 *            the options to check.
	 * @return <code>true</code> if data or options are <code>null</code>, if
	 *         the options reference no results, or if any referenced result is
	 *         enabled in the data's result options; <code>false</code> if the
	 *         data is a {@link WufiNoFile}, ignores integrity, or none of the
	 *         referenced results is enabled.
	 */
	public static boolean isWorking(IWufiData data, Map<String, Object> options) {
		// Missing data or options leave nothing to check, so they count as working rather than
		// blocking the caller.
		if (data == null || options == null) {
			return true;
		}

		// This runs before getCalcInfo, so no-file data and data that ignores integrity never
		// reach the result option lookup.
		if (data instanceof WufiNoFile || data.ignoreIntegrity()) {
			return false;
		}

		logger.trace("check if data {} is compatible with the options {}", data, options);

		Map<IResults, Boolean> resultOptions = data.getCalcInfo().getResultOptions();

		// Collected into a list because the stream is tested for emptiness and then streamed
		// again.
		List<IResults> results = extractResults(options).collect(Collectors.toList());
		// A result absent from the result options counts as disabled; one enabled result is
		// enough.
		return results.isEmpty() || results.stream().map(resultOptions::get).filter(Objects::nonNull).anyMatch(Boolean::booleanValue);
	}

	/**
	 * Extracts the IResults values from the options, both direct values and
	 * those contained in iterable values.
	 * 
	 * @param options
	 *            the options.
	 * @return the extracted results.
	 */
	private static Stream<IResults> extractResults(Map<String, Object> options) {
		// Takes IResults held directly as option values and those inside Iterable values, dropping
		// other elements; duplicates are kept, which anyMatch tolerates.
		return Stream.concat(options.values().stream().filter(Iterable.class::isInstance).map(Iterable.class::cast)
				.flatMap(iterable -> StreamSupport.stream(iterable.spliterator(), false)).filter(IResults.class::isInstance).map(IResults.class::cast),
				options.values().stream().filter(IResults.class::isInstance).map(IResults.class::cast));
	}

}
