package restcontroller;

public class R {
	public static class ID1 {
		public static class v1 {

		}
	}
}
