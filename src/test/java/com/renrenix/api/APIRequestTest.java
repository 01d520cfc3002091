/*
 * Checks the app's API layer against the stub server: loading the configuration, building a
 * request URL, turning an error envelope into exceptions, failing on a host that is down, and
 * ordering places by distance. SERVER is read when the class loads, so the stub is up and its host
 * properties are set before any test makes a request.
 */
package com.renrenix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrenix.R;
import com.renrenix.StubServer;
import com.renrenix.api.parameters.PMethod;
import com.renrenix.classes.Configuration;
import com.renrenix.classes.Place;
import com.renrenix.classes.PlaceCategory;
import com.renrenix.exceptions.APIExeption;
import com.renrenix.exceptions.RenrenixException;
import com.renrenix.utils.Res;
import com.renrenix.utils.comparators.ComparatorByDistance;

import java.net.ConnectException;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIRequestTest {

	private static final String SERVER = StubServer.url();

	@Test
	public void loadsTheConfigurationWithItsCategories() {
		Configuration config = Configuration.loadFromServer();
		assertEquals(SERVER + "/", config.getResize().getServer());
		Vector<PlaceCategory> categories = config.getPlaceCategoryes();
		assertEquals(6, categories.size());
		// Sorted by name; a category with children is marked.
		assertEquals("Cafe", categories.get(0).getName());
		assertTrue(config.getPlaceCategory("1").hasChild());
		assertFalse(config.getPlaceCategory("2").hasChild());
	}

	@Test
	public void buildsTheUrlAndReportsAnErrorEnvelope() throws Exception {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get("no.suchMethod"));
		// The query keeps its order: version, language, then the added method parameter.
		request.execute();
		assertEquals(SERVER + "/api/?version=1.0&language=" + Res.S(R.string.lang) + "&method=no.suchMethod",
				request.prepareUrl());
		try {
			// The error envelope makes getJSON throw; its cause holds code 1 and the server's
			// message, while the user sees the e_unavaliable text.
			request.getJSON();
			fail();
		} catch (RenrenixException e) {
			APIExeption error = (APIExeption) e.getE();
			assertEquals(1, error.getErrorCode());
			assertEquals("Unknown method", error.getErrorMessage());
			assertEquals(Res.S(R.string.e_unavaliable), e.getLocalizedMessage());
		}
		assertFalse(request.executeForBooleanResult());
	}

	@Test
	public void aServerThatIsDownFailsTheCall() {
		// Nothing listens on port 1 of the loopback address, so the refused connection comes back
		// wrapped as the cause of a RenrenixException.
		APIRequest request = new APIRequest("http://127.0.0.1:1/api");
		try {
			request.execute();
			fail();
		} catch (RenrenixException e) {
			assertTrue(e.getE() instanceof ConnectException);
		} catch (Exception e) {
			fail(e.toString());
		}
	}

	@Test
	public void placesSortNearestFirstWithUnknownDistancesLast() throws Exception {
		Vector<Place> places = PlacesAPI.getPlaces(new JSONObject("{"
				+ "\"1\":{\"id\":\"1\",\"name\":\"far\",\"jabberConference\":\"p1@x\",\"latitude\":1,\"longitude\":1,\"_distance\":900},"
				+ "\"2\":{\"id\":\"2\",\"name\":\"unknown\",\"jabberConference\":\"p2@x\",\"latitude\":1,\"longitude\":1},"
				+ "\"3\":{\"id\":\"3\",\"name\":\"near\",\"jabberConference\":\"p3@x\",\"latitude\":1,\"longitude\":1,\"_distance\":5}}"));
		// Distances 5 and 900 put near before far; place 2 has no _distance and sorts after both.
		Collections.sort(places, new ComparatorByDistance());
		assertEquals("near", places.get(0).getName());
		assertEquals("far", places.get(1).getName());
		assertEquals("unknown", places.get(2).getName());
	}
}
