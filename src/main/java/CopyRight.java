public final class CopyRight
{
	public static boolean check()
	{
		boolean result = true;
		if (Config.needCopyRight && checkJAD())
		{
			if (Runtime.getRuntime().totalMemory() == 8000000)
			{
				result = false;
			}
			if (!checkCrack())
			{
				result = false;
			}
		}
		return result;
	}

	private static boolean checkCrack()
	{
		boolean found = false;
		for (int i = 0; Config.crack != null && i < Config.crack.length; i++)
		{
			try
			{
				Class.forName(Config.crack[i]);
				found = true;
				break;
			}
			catch (ClassNotFoundException e)
			{
			}
		}
		// True means no listed class name could be loaded; a null list also yields true.
		return !found;
	}

	private static boolean checkJAD()
	{
		String str = Main.self.getAppProperty("copyRight");
		return str == null || (str != null && !str.equals("0"));
	}
}
