// Stand-in for the metadata demo's Metadata: one key and its value.
package wseemann.media.demo;

public class Metadata {
	public final String key;
	public final Object value;

	public Metadata(String key, Object value) {
		this.key = key;
		this.value = value;
	}
}
