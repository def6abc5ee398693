package com.bratalix.englishbook;

import java.util.List;

/**
 * A user as user.php's getUser answers it: {"userList":[{"user_name":...,"money":...}]}.
 */
public class User {
	public String user_name;
	public double money;

	public static class UserRequest {
		public List<User> userList;
	}
}
