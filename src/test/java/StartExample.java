import org.junit.Test;

/**
 * The start: does the engine's part and no more. Run it with
 * mvn -B test -Dtest=StartExample
 */
public class StartExample extends AppTest {

	@Test
	public void start () {
		System.out.println ("GetFileDir () = " + director.GetFileDir ());
		System.out.println ("GetStringProperty (1) = " + director.GetStringProperty (1));
	}
}
