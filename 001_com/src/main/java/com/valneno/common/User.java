package com.valneno.common;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Properties;

/**
 The User class holds the properties of a user account.
*/

public class User implements Serializable 
{
	/**
	 * Fixed version identifier for serialized instances; changing it breaks deserialization of
	 * instances written earlier.
	 */
	static final long serialVersionUID = 1648035913875715163L;
	
	private int 		id;
	private int 		group;
	private String 		fname;
	private String 		lname;
	private String 		phone;
	private String 		email;
	private String 		comment;
	private String 		username;
	private String 		passPhrase;
	private String 		password;
	private boolean 	manager;
	private String		lang;
	private Properties 	prefs;
	/**
	 * The constructor does not set the three dates. They stay null until their setters are called,
	 * so callers of the getters must allow for null.
	 */
	private Calendar	expiration = null;
	private Calendar	lastLogin = null;
	private Calendar	creation = null;
	/**
	 * Starts at 0 and changes only through setFailedLoginCount; counting attempts is up to the
	 * caller.
	 */
	private int			failedLoginCount;

	/**
	 Constructor for a User object.
	 @param id integer id of this user
	 @param group the id of the user's group
	 @param fname users first name
	 @param lname users last name
	 @param phone user's phone number
	 @param email user's email address
	 @param comment user's comment
	 @param username user's User Name
	 @param password user's password
	 @param passPhrase user's pass phrase
	 @param manager if user is a manager 
	 @param lang user's language
	 @param prefs user's preferences
	*/
	public User 
	(
		int 		id,
		int 		group,
		String 		fname,
		String 		lname,
		String 		phone, 
		String 		email, 
		String 		comment,
		String		username, 
		String		password, 
		String 		passPhrase,
		boolean 	manager, 
		String 		lang, 
		Properties	prefs
	)
	{
		this.id 			= id;
		this.group 			= group;
		this.fname 			= fname;
		this.lname 			= lname;
		this.phone 			= phone;
		this.email 			= email;
		this.comment 		= comment;
		this.username 		= username;
		// Password precedes passPhrase in the parameter list, and both are Strings, so swapped
		// arguments compile without complaint.
		this.password 		= password;
		this.passPhrase 	= passPhrase;
		this.manager 		= manager;
		this.lang 			= lang;
		// Stores the caller's Properties object itself. Later changes to it show through
		// getPreferences, and the reverse also holds.
		this.prefs			= prefs;
	}

	public int 			getID			() { return id;			}
	public String 		getFname		() { return fname;		}
	public String 		getLname		() { return lname;		}
	public boolean 		isManager 		() { return manager;	}
	public String 		getPhone		() { return phone;		}
	public int 			getGroupID		() { return group;      }
	public String 		getComment 		() { return comment;	}
	public String 		getUsername		() { return username;	}
	public String 		getPassword		() { return password;	}
	public String 		getPassPhrase 	() { return passPhrase;	}
	public String 		getLanguage		() { return lang;   	}
	public String 		getEmail 		() { return email;  	}
	public Properties 	getPreferences	() { return prefs;  	}
	public Calendar 	getExpiration	() { return expiration; }

	public void setID		   (int id)       		{ this.id = id;		      				  }
	public void setFname	   (String fname) 		{ this.fname = fname;	      			  }
	public void setLname	   (String lname) 		{ this.lname = lname;	      			  }
	public void setManager 	   (boolean manager) 	{ this.manager = manager;	  			  }
	public void setPhone 	   (String phone)	 	{ this.phone = phone;   				  }
	public void setGroupID 	   (int group)     		{ this.group = group;       			  }
	public void setComment 	   (String comment)		{ this.comment = comment;   		 	  }
	public void setUsername	   (String username) 	{ this.username = username;  			  }
	public void setPassword	   (String password) 	{ this.password = password;		 	      }
	public void setPassPhrase  (String phrase) 		{ this.passPhrase = phrase; 			  }
	public void setLanguage	   (String lang) 		{ this.lang  = lang;   		 		      }
	public void setPreferences (Properties prefs)	{ this.prefs  = prefs;   			      }
	public void setEmail 	   (String email) 		{ this.email  = email;    			      }
	public void setExpiration  (Calendar expiration){ this.expiration  = expiration;  	      }
	public void setLastLogin   (Calendar lastLogin) { this.lastLogin = lastLogin;    	      }
	public Calendar getLastLogin()					{ return lastLogin;			  			  }
	public void setCreation	   (Calendar creation)  { this.creation = creation;    	          }
	public Calendar getCreation()					{ return creation;							  }
	public void setFailedLoginCount(int value) 		{ failedLoginCount = value; 			      }
	public int getFailedLoginCount() 				{ return failedLoginCount;					  }


	/**
	 user object to descriptive string
	*/
	public String toString() 
	{
		// Covers id, group, names, contact details, credentials, the manager flag and prefs.
		// Language, the three dates and the failed login count are not included.
		StringBuffer sb = new StringBuffer("id=").append(id).append(",")
					  .append("group=").append(group).append(",")
					  .append("fname=").append(fname).append(",")
					  .append("lname=").append(lname).append(",")
					  .append("phone=").append(phone).append(",")
					  .append("email=").append(email).append(",")
					  .append("comment=").append(comment).append(",")
					  .append("username=").append(username).append(",")
					  .append("password=").append(password).append(",")
					  .append("passPhrase=").append(passPhrase).append(",")
					  .append("manager=").append(manager).append(",")
					  .append("prefs=").append(prefs);
		return sb.toString();
	}

	/**
	 This method compares the user ID.
	*/
	public boolean equals(Object obj)
	{
		// Equality depends only on the ID. Two users with the same ID are equal even if every
		// other field differs, and null or non-User arguments give false.
		boolean isEqual = false;
		if (obj instanceof User) {
			User user = (User)obj;
			if (user.getID() == this.id) {
				isEqual = true;
			}
		}
		return isEqual;
	}

	/**
	 Hash code based on the user ID, consistent with equals.
	*/
	public int hashCode()
	{
		return id;
	}

}
