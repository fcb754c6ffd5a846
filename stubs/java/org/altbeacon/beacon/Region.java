// Stand-in for the AltBeacon library's org.altbeacon.beacon.Region (device library): a set of
// beacons selected by up to three identifiers (null = any); regions are equal by uniqueId.
package org.altbeacon.beacon;

public class Region {

	private final String uniqueId;
	private final Identifier id1;
	private final Identifier id2;
	private final Identifier id3;

	public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
		if (uniqueId == null) {
			throw new NullPointerException("uniqueId may not be null");
		}
		this.uniqueId = uniqueId;
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public Identifier getId1() {
		return id1;
	}

	public Identifier getId2() {
		return id2;
	}

	public Identifier getId3() {
		return id3;
	}

	public boolean matchesBeacon(Beacon beacon) {
		return (id1 == null || id1.equals(beacon.getId1()))
				&& (id2 == null || id2.equals(beacon.getId2()))
				&& (id3 == null || id3.equals(beacon.getId3()));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Region && ((Region) other).uniqueId.equals(uniqueId);
	}

	@Override
	public int hashCode() {
		return uniqueId.hashCode();
	}

	@Override
	public String toString() {
		return "id1: " + id1 + " id2: " + id2 + " id3: " + id3;
	}
}
