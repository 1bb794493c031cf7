package unnamed

/** Factory whose models keep saved state: lifecycle n (null when none) and registry o. */
abstract class ez1(@JvmField val n: Any?, @JvmField val o: Any?) : rp2
