package kotlinx.coroutines.scheduling;

/** Stand-in for a scheduler task type of kotlinx.coroutines; only the type is used here. */
public class h_2 {
}
