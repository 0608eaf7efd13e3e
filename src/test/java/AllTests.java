import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** One emulator start for the whole run: the jobs in a player's order, quit last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({GameTest.class, RulesTest.class, SoundTest.class, QuitTest.class})
public class AllTests {
}
