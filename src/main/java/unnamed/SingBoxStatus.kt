package unnamed

/**
 * States of the core service, by ordinal: 0 stopped, 1 starting, 2 started, 3 stopping.
 */
enum class SingBoxStatus { Stopped, Starting, Started, Stopping }
