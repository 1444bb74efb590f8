package com.taltatia.mortar;

import android.util.Log;

import java.lang.reflect.Method;

class GeneralUtilities
{
	// Call a class's method (to pass in a static method call, use CallStaticClassMethod).
	// Parameters:
	// refObject = Object reference, pass in null for static methods.
	// className = full package and class e.g. "com.taltatia.mortar.MortarGameActivity"
	// methodName = method name string without parentheses e.g. "getUserID"
	// params = the parameter Class types first, followed by the same number of argument values
	// (if there are no parameters passed, then none are expected!)
	
	
	
	public static boolean CallClassMethodSimple(Object refObj, String methodName, Object... params)
	{
		// Try to obtain the class that relates to the object that was passed in
		// and call with that class
		Class refClass = refObj.getClass();
		return CallClassMethod(refObj, refClass, methodName, params);
	}

	// Looks up the class by name and uses the overloaded function with the reference to the Class
	public static boolean CallClassMethod(Object refObject, String className, String methodName, Object... params)
	{
		try
		{
			// Find the specified class, this obtains access to the non-static methods inside the specified class
		   Class refClass = Class.forName(className);

		   return CallClassMethod( refObject, refClass, methodName, params );

		}
		catch(ClassNotFoundException e)
		{
			Log.w("GeneralUtilities.CallClassMethod", "Class not found! " + e.toString());
		}
		catch(Exception e)
		{
			Log.e("GeneralUtilities.CallClassMethod", "Can't call " + methodName + " for class " + className + " : " + e.toString());
		}
		return false;
	}

	/**
	 * Any failure, including one thrown by the invoked method, becomes false; the method's return
	 * value is discarded.
	 */
	public static boolean CallClassMethod(Object refObject, Class refClass, String methodName, Object... params)
	{
		try 
	    {
			CallClassMethodAndReturn( refObject, refClass, methodName, params );
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
	
	// Identical to the one above only it returns an Object, so its handy for if the method you are calling
	// has a return value.
	public static Object CallClassMethodAndReturn(Object refObject, String className, String methodName, Object... params)
	{
		try
		{
			// Find the specified class, this obtains access to the non-static methods inside the specified class
		   Class refClass = Class.forName(className);

		   Object returnObject = CallClassMethodAndReturn( refObject, refClass, methodName, params );
		   if ( returnObject == null )
		   {
			   Log.d("GeneralUtilities.public.CallClassMethodAndReturn", "returnValue is null!");
		   }
		   return returnObject;
		}
		catch(ClassNotFoundException e)
		{
			Log.w("GeneralUtilities.public.CallClassMethodAndReturn", "Class not found! " + e.toString());
		}
		catch (Exception e)
		{
			Log.e("GeneralUtilities.public.CallClassMethodAndReturn", "Can't call " + methodName + " for class " + className + " : " + e.toString());
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Object CallClassMethodAndReturn(Object refObject, Class refClass, String methodName, Object... params) throws Exception, ClassNotFoundException, NoSuchMethodException, IllegalAccessException
	{
		Object returnObject = null;
		try
		{
			// if we don't have any method parameters
			if(params == null)
			{
				// Only a null params array takes this path; an empty varargs call passes a
				// zero-length array and goes through the even-length branch with no parameters.
				Method methodCall = refClass.getMethod(methodName, null); // null means it takes no arguments, neat!
				if(methodCall == null)
				{
					Log.d("GeneralUtilities.private.CallClassMethodAndReturn", "method is null!");
				}
				// For static methods refObject is null.
				returnObject = methodCall.invoke(refObject, null); // null means it takes no arguments, neat!
				if(returnObject == null)
				{
					Log.d("GeneralUtilities.private.CallClassMethodAndReturn", "returnValue is null!");
				}
			}
			else
			{
				// With params as [types..., values...], an even length of 2n gives n types
				// followed by n values. For example, {String.class, int.class, "a", 5} calls
				// methodName(String, int) with ("a", 5).
				int paramItems = (params.length / 2);
				if((params.length % 2) == 0)
				{
					Class[] methodParams = new Class[paramItems];
					Object[] arguments = new Object[paramItems];

					for (int i = 0; i < paramItems; i++)
					{
						if(Class.class.isInstance(params[i]))
						{
							methodParams[i] = (Class)params[i];
						}
						else
						{
							// A non-Class entry is only logged, which leaves a null in
							// methodParams and normally makes the getMethod lookup below fail.
							Log.w("GeneralUtilities.private.CallClassMethodAndReturn", "Parameter #" + i + " is not of type Class! : " + params[i].toString());
						}
					}

					// Now copy each of the parameters for the call into the passed in objects to pass for invoking the method
					for (int i = paramItems; i < params.length; i++)
					{
						// The argument values follow the Class types.
						arguments[i - paramItems] = params[i];
					}

					// getMethod finds public methods only, including inherited ones, and matches
					// the parameter types exactly.
					Method methodCall = refClass.getMethod(methodName, methodParams);
					returnObject = methodCall.invoke(refObject, arguments);
				}
				else
				{
					throw new Exception("Parameter list doesn't contain an even number of items - MUST be even (matching types against input)");
				}
			}
		}
		catch(ClassNotFoundException e)
		{
			Log.w("GeneralUtilities.private.CallClassMethodAndReturn", "Class not found! " + e.toString());
			throw e;
		}
		catch (NoSuchMethodException e)
		{
			Log.w("GeneralUtilities.private.CallClassMethodAndReturn", "Method " + methodName + " not found! " + e.toString());
			throw e;
		}
		catch (IllegalAccessException e)
		{
			Log.w("GeneralUtilities.private.CallClassMethodAndReturn", "The method " + methodName + " is unaccessable! " + e.toString());
			throw e;
		}
		
		return returnObject;
	}

	public static boolean CallClassMethodReturnBool(Object refObject, String className, String methodName, boolean returnBool, Object... params)
	{
		try
		{
			// Find the specified class, this obtains access to the non-static methods inside the specified class
		   Class refClass = Class.forName(className);
		   // If the call fails, the returnBool argument is returned unchanged, so it serves as the
		   // default. A null result throws during unboxing and is caught below, so the default is
		   // returned then too.
		   returnBool = (Boolean) CallClassMethodAndReturn( refObject, refClass, methodName, params );
		}
		catch(ClassNotFoundException e)
		{
			Log.w("GeneralUtilities.CallClassMethod", "Class not found! " + e.toString());
		}
		catch(Exception e)
		{
			Log.e("GeneralUtilities.CallClassMethod", "Can't call " + methodName + " for class " + className + " : " + e.toString());
		}
		return returnBool;
	}

	public static boolean CallStaticClassMethod(String className, String methodName, Object... params)
	{
		// Passing null as the receiver means the named method must be static.
		return CallClassMethod(null, className, methodName, params);
	}
}
