package selector

/**
 * One row of the profile, process or host list; type is 1 for a profile, 2 for a process and
 * 4 for a host.
 */
class ListItem(@JvmField val id: Int, @JvmField val type: Int, @JvmField val label: String?)
