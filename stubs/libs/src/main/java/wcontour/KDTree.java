package wcontour;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for wcontour's KDTree, which no registry serves: the point set with the nearest-neighbour
 * and radius searches TopologyMap calls, done by a linear scan over the stored points.
 */
public abstract class KDTree<T> {

	private final int dims;

	private final List<double[]> points = new ArrayList<>();

	private final List<T> payloads = new ArrayList<>();

	protected KDTree(int dims) {
		this.dims = dims;
	}

	protected abstract double pointDist(double[] a, double[] b);

	public void addPoint(double[] point, T payload) {
		if (point.length != dims) {
			throw new IllegalArgumentException("point has " + point.length + " dimensions, expected " + dims);
		}
		points.add(point);
		payloads.add(payload);
	}

	public int size() {
		return points.size();
	}

	/**
	 * The k stored points nearest to the given one, nearest first.
	 */
	public List<SearchResult<T>> nearestNeighbours(double[] point, int k) {
		List<SearchResult<T>> results = new ArrayList<>();
		for (int i = 0; i < points.size(); i++) {
			results.add(new SearchResult<>(pointDist(point, points.get(i)), payloads.get(i)));
		}
		results.sort(Comparator.comparingDouble(result -> result.distance));
		return results.size() > k ? new ArrayList<>(results.subList(0, k)) : results;
	}

	/**
	 * The payloads of all stored points within the given distance of the given point, nearest first.
	 */
	public List<T> ballSearch(double[] point, double radius) {
		return nearestNeighbours(point, points.size()).stream()
				.filter(result -> result.distance <= radius)
				.map(result -> result.payload)
				.collect(Collectors.toList());
	}

	public static class SearchResult<S> {

		public final double distance;

		public final S payload;

		SearchResult(double distance, S payload) {
			this.distance = distance;
			this.payload = payload;
		}
	}

	public static class Euclidean<T> extends KDTree<T> {

		public Euclidean(int dims) {
			super(dims);
		}

		@Override
		protected double pointDist(double[] a, double[] b) {
			double sum = 0;
			for (int i = 0; i < a.length; i++) {
				sum += (a[i] - b[i]) * (a[i] - b[i]);
			}
			return Math.sqrt(sum);
		}
	}
}
